package il.co.jaldaza.kmp.reactive

import kotlinx.coroutines.DisposableHandle

/**
 * When this is a ReachDisposeScope its own handle is used; otherwise a new handle ends this
 * lifetime on dispose.
 */
fun ManualLifetime.asDisposableHandle(): DisposableHandle =
    if (this is ReachDisposeScope) asDisposableHandle()
    else object : DisposableHandle {
        override fun dispose() {
            this@asDisposableHandle.endLifetime()
        }
    }

fun Lifetime.disposeOnDispose(handle: DisposableHandle) {
    // The handle is disposed when this lifetime ends, directly or through doOnLifetimeEnd.
    if (this is ReachDisposeScope) disposeOnDispose(handle) else doOnLifetimeEnd(handle::dispose)
}
