/*
 * Adapts an Observable into a Flow: each collection runs the source's collect and emits every
 * value it delivers to the collector.
 */
package il.co.jaldaza.kmp.reactive

import kotlinx.coroutines.flow.AbstractFlow
import kotlinx.coroutines.flow.FlowCollector

internal class ObservableFlow<T>(val source: Observable<T>) :
    AbstractFlow<T>() {
    override suspend fun collectSafely(collector: FlowCollector<T>) {
        source.collect { value ->
            collector.emit(value)
        }
    }
}
