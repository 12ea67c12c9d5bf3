package il.co.jaldaza.kmp.reactive

import il.co.jaldaza.mobile.utils.Option
import il.co.jaldaza.mobile.utils.describeBlock

/**
 * Creates a [LiveData] that reacts to changes all the [LiveData]s used in the [block].
 *
 * A reactive [LiveData] will update its value if any [LiveData] used within the [block] change its value, regardless of us
 * reading its value from [currentValue] or not.
 *
 * The subscription of a [LiveData] is done on the first call to `react` and unsubscribed when the reactive [LiveData] changes
 * value and the unused [LiveData]s are not used again.
 *
 * ```
 * val liveA = ...
 * val liveB = ...
 *
 * val r1 = reactive { if (liveA.react()) 5 else 10 } // r1 will react only for changes in liveA
 *
 * val r2 = reactive { if (liveA.react()) liveB.react() else 0 } // r2 will react to liveB only if liveA is true
 * ```
 *
 * If a reactive [LiveData] has no one observing it's [onChange] the reactive [LiveData] won't react to changes on it's [block].
 * When a reactive [LiveData] restarts it recalculates its value and resubscribes to the current [LiveData]s.
 *
 * @see reactive
 * @param block The function that will be re-executed every time a [LiveData] used on it changes its [LiveData.onChange].
 */
class ReactiveLiveData<out T>(
    private val shouldSkip: ((old: T, new: T) -> Boolean)? = null,
    private val block: ReactiveScope.() -> T
) : LiveData<T>, ReactiveScope, ReactiveCalculator.Delegate, Activable {

    private val calc = ReactiveCalculator(this)
    private var _value: Option<T> = Option.empty()

    override val onChange = Subject<@UnsafeVariance T>(this)

    // To avoid recreating the Action<Any> every time.
    private val onSourceUpdateAction: (Any?) -> Unit = { onSourceUpdate() }

    /**
     * Overridden only to pin the inherited default implementation.
     */
    override fun observe(lifetime: Lifetime, action: (T) -> Unit) = super.observe(lifetime, action)

    override fun register(lifetime: Lifetime, source: Any) {
        // The sources passed to the delegate will always be `Observable`s (see the ReactiveScope extension function).
        (source as Observable<Any?>).subscribe(lifetime, onSourceUpdateAction)
    }

    /**
     * Retains the source's onChange rather than the LiveData, so register receives an Observable.
     */
    override fun <T> LiveData<T>.react(): T {
        calc.retain(this.onChange)
        return this.currentValue()
    }

    private fun onSourceUpdate() {
        calcValueAndSet()
    }

    private fun calcValueAndSet(): T {
        return calcValue().also { setValue(it) }
    }

    /**
     * Only sources read through react during this run stay subscribed; the others are unlinked at
     * endUpdate.
     */
    private fun calcValue(): T {
        calc.startUpdate()

        return try {
            // An exception from block propagates, and setValue is then skipped.
            block(this)
        } finally {
            calc.endUpdate()
        }
    }

    /**
     * Without shouldSkip, equal values are skipped; with it, the first value is always set because
     * _value is empty.
     */
    private fun setValue(newValue: T) {
        // Notify only if the new value is different. _value will be empty at the beginning.
        val newValueIsSame = if (shouldSkip == null) newValue in _value
        else _value.isPresent && shouldSkip.invoke(_value.getOrThrow(), newValue)

        if (newValueIsSame) return

        _value = Option.of(newValue)
        onChange(newValue)
    }

    private fun cleanValue() {
        _value = Option.empty()
    }

    /**
     * While stopped, the value is computed on each call with a scope that subscribes to nothing.
     */
    override fun currentValue(): T {
        val value = _value
        return if (value.isPresent) value.getOrThrow() else block(NoOpReactiveScope)
    }

    override fun start() {
        calcValueAndSet()
    }

    /**
     * Unsubscribes all sources and drops the cached value, so the next start recalculates and
     * notifies.
     */
    override fun stop() {
        calc.reset()
        cleanValue()
    }

    override fun toString(): String {
        val value = _value
        return "ReactiveLiveData(block=${describeBlock(block)}, value=${
            if (value.isPresent) value.getOrThrow() else "(unavailable)"
        })"
    }

    private object NoOpReactiveScope : ReactiveScope {
        override fun <T> LiveData<T>.react(): T {
            return this.currentValue()
        }
    }

    internal fun hasDefaultDistinct(): Boolean = shouldSkip == null
}

/**
 * Creates a [ReactiveLiveData].
 *
 * @param block The function that will be re-executed every time a [LiveData] used on it changes its [LiveData.onChange].
 */
fun <T> reactive(block: ReactiveScope.() -> T): LiveData<T> {
    return ReactiveLiveData(block = block)
}
