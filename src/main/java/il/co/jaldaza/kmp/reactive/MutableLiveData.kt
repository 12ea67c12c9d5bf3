/*
 * Builds reactive holders: plain MutableLiveData, reference-counted LiveData and Observable whose
 * producer runs only while the returned object is active, property-delegate operators for Mutable,
 * and wrappers that add a default or a two-way conversion. The reference-counted builders
 * implement Activable, where start launches the producer and stop tears it down. The
 * Lifetime-based variants give each activation the current lifetime of a lifetimeCycle and end
 * that lifetime on stop.
 */
package il.co.jaldaza.kmp.reactive

import il.co.jaldaza.mobile.utils.Option
import kotlin.reflect.KProperty

fun <T> MutableLiveData(
    initial: T,
    onChange: ((T) -> Unit)? = null,
    distinct: Boolean = false,
): Mutable<T> = MutableLiveDataImpl(initial, onChange, distinct, null)

fun <T: Any> MutableLiveData(initial: T): Mutable<T> = MutableLiveDataImpl(initial, null, false)

fun <T, D> refCountLiveData(default: T, onActive: (onChagne: (T) -> Unit) -> D, onInactive: D.() -> Unit): LiveData<T> =
    object : Activable {
        // Holds the token returned by onActive while active; empty means inactive, which is what
        // onRequestCurrentValue checks before warning.
        private var disposing: Option<D> = Option.empty()
        val mutable = MutableLiveDataImpl(default, activable = this, toStringPrefix = "refCountLiveData", onRequestCurrentValue = ::onRequestCurrentValue)
        private fun onRequestCurrentValue() {
            if (!disposing.isPresent) {
                warnAboutCurrentValueCallWhenNotActive(mutable)
            }
        }

        override fun start() {
            // The producer pushes values by assigning mutable.value, and whatever it returns is
            // kept so stop can pass it to onInactive.
            val d = onActive(mutable::value::set)
            disposing = Option.of(d)
        }

        override fun stop() {
            disposing.getOrThrow().onInactive()
            disposing = Option.empty()
            // Resetting here means reads after deactivation, and the next activation, start from
            // default rather than the last pushed value.
            mutable.value = default
        }
    }.mutable

fun <T> refCountLiveData(initial: T, activate: (lifetime: Lifetime, onChange: (T) -> Unit) -> Unit): LiveData<T> {
    val cycle = lifetimeCycle()
    return refCountLiveData(
        initial,
        {
            // Each activation receives the cycle's current lifetime, which the onInactive block
            // below ends.
            activate(cycle.currentLifetime(), it)
        },
        {
            cycle.endCurrentLifetime()
        })
}

fun <T> refCountObservable(activate: (lifetime: Lifetime, onChange: (T) -> Unit) -> Unit): Observable<T> = object : Activable {
    val subject = Subject<T>(this)
    private val lifetimeCycle = lifetimeCycle()
    private val subjectInvoke: (T) -> Unit = subject::invoke

    override fun start() {
        activate(lifetimeCycle.currentLifetime(), subjectInvoke)
    }

    override fun stop() {
        lifetimeCycle.endCurrentLifetime()
    }
}.subject

/**
 * Together with getValue, this lets a Mutable back a property declared with by, reading and
 * writing its value.
 */
@Suppress("NOTHING_TO_INLINE")
inline operator fun <T> Mutable<T>.setValue(thisRef: Any?, property: KProperty<*>, value: T) {
    this.value = value
}

@Suppress("NOTHING_TO_INLINE")
inline operator fun <T> Mutable<T>.getValue(thisRef: Any?, property: KProperty<*>): T {
    return this.value
}

fun <T: Any> Mutable<T?>.withDefault(value: T, nullForDefault : Boolean = false): Mutable<T> = MutableWithDefault(this, value, nullForDefault)

fun <T, R> Mutable<T>.withConversion(convert: T.() -> R, invert: R.() -> T): Mutable<R> =
    MutableConversion(this, convert, invert)
