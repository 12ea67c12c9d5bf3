/*
 * Delivers each value passed to invoke to every current subscriber, dispatching each delivery
 * through launchOnMain rather than calling it directly. When an activable is given, its start()
 * runs as the first subscriber arrives and its stop() runs when the last one is removed.
 * Subscriptions are disposed through the caller's Lifetime, which removes them from the list.
 * Exceptions from start() or stop() are caught and rethrown inside a launched block, so subscribe
 * and unsubscribe still complete.
 */
package il.co.jaldaza.kmp.reactive

import kotlinx.coroutines.DisposableHandle

class Subject<T>(
    private val activable: Activable?,
    private val immediate: Boolean? = null
) : Observable<T> {
    constructor(immediate: Boolean? = null) : this(null, immediate)

    private var _observers: ArrayList<Subscription>? = null
    /**
     * The list is created on first read, so merely checking it in subscribe allocates it.
     */
    private val observers: ArrayList<Subscription>
        get() {
            val observers = _observers
            return if (observers == null) {
                val newObservers = arrayListOf<Subscription>()
                this._observers = newObservers
                newObservers
            } else {
                observers
            }
        }
    /**
     * Reads the backing field directly so that invoke with no subscribers never allocates a list.
     */
    private val hasObservers: Boolean get() {
        val observers = _observers
        return observers != null && observers.isNotEmpty()
    }

    override fun subscribe(
        lifetime: Lifetime,
        action: Consumer<T>
    ) {
        // Checked before the add, so start() runs only on the change from zero subscribers to one.
        if (activable != null && observers.isEmpty()) {
            try {
                activable.start()
            } catch (e: Throwable) {
                launchThrowActivable(e, "start()")
            }
        }
        Subscription(action).also {
            observers.add(it)
            lifetime.disposeOnDispose(it)
        }
    }

    private fun launchThrowActivable(
        e: Throwable,
        method: String
    ) {
        launchOnMain(false) {
            throw ActivableException(
                "Failed to execute $method" +
                        " on the activable" +
                        " of $this",
                e
            )
        }
    }

    operator fun invoke(value: T) {
        // Copying to an array keeps the loop unaffected if a delivery subscribes or disposes
        // meanwhile.
        if (hasObservers) observers.toTypedArray().forEach { launch(it, value) }
    }

    private fun launch(subscription: Subscription, value: T) {
        launchOnMain(immediate) { subscription(value) }
    }

    private fun Subscription.launchSafe(value: T) {
        val deepInc = globalCurrentDeep?.inc()
        if ((deepInc?.deep ?: 1) > 1000) {
            throw IllegalStateException("")
        }
        val subscription = this
        launchOnMain(immediate, deepInc ?: LaunchingDeep(1)) {
            try {
                globalCurrentDeep = coroutineContext[LaunchingDeep]
                subscription(value)
            } finally {
                globalCurrentDeep = null
            }
        }
    }

    private fun unsubscribe(subscription: Subscription) {
        observers.remove(subscription)
        if (activable != null && observers.isEmpty()) {
            try {
                activable.stop()
            } catch (e: Throwable) {
                launchThrowActivable(e, "stop()")
            }
        }
    }

    private inner class Subscription(action: Consumer<T>) : DisposableHandle, Consumer<T> {
        private val _action: Consumer<T> = action
        private var disposed = false

        override fun invoke(value: T) {
            // A value launched before dispose but run after it is dropped here.
            if (!disposed) _action(value)
        }

        override fun dispose() {
            disposed = true
            this@Subject.unsubscribe(this)
        }
    }
}
