/*
 * Adapts a subclass with onActive/onInactive hooks onto a ref-counted LiveData. The delegate calls
 * the first lambda when observation starts, which stores the subscriber callback and then calls
 * onActive. It calls the second lambda when observation ends, which clears the callback before
 * onInactive. Subclasses push values through setValue.
 */
package il.co.jaldaza.cemeterynavigation.android.location

import il.co.jaldaza.kmp.reactive.Lifetime
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.kmp.reactive.refCountLiveData

@Deprecated("prefer using refCountLiveData()")
abstract class ExtendableLiveData<T>(initialValue: T) : LiveData<T> {
    // Keeps the active subscriber's callback so setValue() can forward values to it
    private val delegate = refCountLiveData(
        initialValue,
        { next: (T) -> Unit ->
            this.next = next
            onActive()
        },
        {
            next = null
            onInactive()
        },
    )

    private var next: ((T) -> Unit)? = null

    final override fun currentValue(): T {
        return delegate.currentValue()
    }

    final override val onChange: Observable<T>
        get() = delegate.onChange


    override fun observe(lifetime: Lifetime, action: (T) -> Unit) = super.observe(lifetime, action)

    abstract fun onActive()
    abstract fun onInactive()

    protected fun setValue(value: T) {
        // While no subscriber is active, values are not forwarded to the delegate.
        next?.invoke(value)
    }
}
