/*
 * A Flow view of a LiveData that keeps its source and delegates collection to
 * source.toObservable().asFlow().
 */
package il.co.jaldaza.kmp.reactive

import kotlinx.coroutines.flow.Flow

class LiveDataFlow<T>(val source: LiveData<T>) : Flow<T> by source.toObservable().asFlow()
