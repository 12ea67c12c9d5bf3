/*
 * Bridges lifetimes and coroutine DisposableHandle. A ReachDisposeScope handles both directions
 * itself; for any other lifetime, asDisposableHandle ends the lifetime on dispose, and
 * disposeOnDispose disposes the handle when the lifetime ends.
 */
package il.co.jaldaza.kmp.reactive

import kotlinx.coroutines.DisposableHandle

interface ReachDisposeScope : Lifetime {
    fun asDisposableHandle(): DisposableHandle
    fun disposeOnDispose(handle: DisposableHandle)
}

fun ManualLifetime.asDisposableHandle(): DisposableHandle =
    if (this is ReachDisposeScope) asDisposableHandle()
    else object : DisposableHandle {
        override fun dispose() {
            this@asDisposableHandle.endLifetime()
        }
    }

fun Lifetime.disposeOnDispose(handle: DisposableHandle) {
    if (this is ReachDisposeScope) disposeOnDispose(handle) else doOnLifetimeEnd(handle::dispose)
}
