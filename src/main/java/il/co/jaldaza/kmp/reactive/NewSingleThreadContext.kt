/*
 * Forwards to kotlinx.coroutines newSingleThreadContext, returning a dispatcher backed by one new
 * named thread.
 */
package il.co.jaldaza.kmp.reactive

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.newSingleThreadContext

fun newSingleThreadContext0(name: String): CoroutineDispatcher = newSingleThreadContext(name)
