/*
 * Lifetime helpers: new cycles and manual lifetimes are backed by CompositeDisposableHandle, a
 * cycle's current lifetime can be ended while the cycle stays usable, and a disposer may be a
 * no-argument function or a DisposableHandle.
 */
@file:JvmName("ReactiveUtils")
@file:JvmMultifileClass

package il.co.jaldaza.kmp.reactive

import kotlinx.coroutines.DisposableHandle

/**
 * Disposes the current [currentLifetime] but keeps this [LifetimeCycle] usable.
 */
fun LifetimeCycle.endCurrentLifetime() {
    when (this) {
        is CompositeDisposableHandle -> endCurrentLifetime()
        else -> currentLifetime().endLifetime()
    }
}

fun lifetimeCycle(): LifetimeCycle = CompositeDisposableHandle()

fun manualLifetime(): ManualLifetime = CompositeDisposableHandle().currentLifetime()

internal fun disposeFunctionOrHandle(disposeFunctionOrHandle: Any) {
    // Any other kind of disposer throws UnsupportedOperationException.
    when (disposeFunctionOrHandle) {
        is Function0<*> -> disposeFunctionOrHandle()
        is DisposableHandle -> disposeFunctionOrHandle.dispose()
        else -> throw UnsupportedOperationException("Don't know how to dispose $disposeFunctionOrHandle")
    }
}

private fun <T> Array<out T>.forEachReversed(action: (T) -> Unit): Unit {
    for (index in indices.reversed()) {
        action(this[index])
    }
}
