/*
 * Wraps a Mutable of TimeoutValue so callers see a plain nullable value that reads as null once
 * its deadline passes. Setting a value stamps a new deadline from the clock. Reading an expired
 * value returns null and launches a coroutine on appCoroutineScope that clears the stored entry.
 */
package il.co.jaldaza.cemeterynavigation.services.sharedPreferences.impl

import il.co.jaldaza.cemeterynavigation.appCoroutineScope
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.time.Clock
import il.co.jaldaza.kmp.time.Duration
import kotlinx.coroutines.launch

internal class TimeoutMutable<T : Any>(
    private val mutable: Mutable<TimeoutValue<T>?>,
    private val duration: Duration,
    private val clock: Clock
) : Mutable<T?> {

    override var value: T?
        get() {
            return mutable.value?.let {
                if (it.hasExpired(clock)) {
                    // the stored value is cleared later, outside of the read
                    appCoroutineScope.launch { clearIfExpired() }
                    null
                } else {
                    it.value
                }
            }
        }
        set(value) {
            // Each write restarts the timeout, and setting null stores null with no deadline.
            mutable.value = value?.let { TimeoutValue(it, duration, clock) }
        }

    private fun clearIfExpired() {
        // Checked again because a new value may have been set between the read and this launched
        // clear.
        if (mutable.value?.hasExpired(clock) == true) {
            mutable.value = null
        }
    }

    override fun currentValue(): T? = value

    override val onChange: Observable<T?> = mutable.onChange.map { this?.value }

}
