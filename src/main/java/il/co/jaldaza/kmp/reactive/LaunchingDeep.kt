/*
 * A coroutine context element that carries a non-negative depth and is looked up by its companion
 * key; inc() yields the next depth.
 */
package il.co.jaldaza.kmp.reactive

import kotlin.coroutines.CoroutineContext

internal data class LaunchingDeep private constructor(val deep: Int) : CoroutineContext.Element {
    companion object : CoroutineContext.Key<LaunchingDeep> {
        private val cache = Array(32) { LaunchingDeep(it) }

        operator fun invoke(deep: Int): LaunchingDeep {
            require(deep >= 0) { "deep must be positive" }
            // Depths 0 to 31 reuse cached instances, while larger depths, e.g. 40, allocate a new
            // element on each call.
            return cache.getOrNull(deep) ?: LaunchingDeep(deep)
        }
    }

    override val key: CoroutineContext.Key<*> get() = Companion

    fun inc(): LaunchingDeep = Companion(deep + 1)
}
