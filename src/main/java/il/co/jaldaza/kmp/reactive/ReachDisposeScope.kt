package il.co.jaldaza.kmp.reactive

import kotlinx.coroutines.DisposableHandle

/**
 * A lifetime that can also be disposed through a coroutine handle and that disposes registered
 * handles with it.
 */
interface ReachDisposeScope : Lifetime {
    fun asDisposableHandle(): DisposableHandle
    fun disposeOnDispose(handle: DisposableHandle)
}
