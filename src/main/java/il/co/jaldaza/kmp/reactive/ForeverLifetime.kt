/*
 * A lifetime that never ends: end actions and handles passed to it are dropped without being
 * stored or called, and dispose() does nothing.
 */
package il.co.jaldaza.kmp.reactive

import kotlinx.coroutines.DisposableHandle

internal object ForeverLifetime : ReachDisposeScope, DisposableHandle {
    override fun asDisposableHandle(): DisposableHandle = this

    override fun doOnLifetimeEnd(action: () -> Unit) {}

    override fun disposeOnDispose(handle: DisposableHandle) {}

    override fun dispose() {}

    override fun toString(): String = "Forever"
}
