/*
 * Pairs a value with an absolute expiry time in clock milliseconds, serializable so the deadline
 * is stored with the value.
 */
package il.co.jaldaza.cemeterynavigation.services.sharedPreferences.impl

import il.co.jaldaza.kmp.time.Clock
import il.co.jaldaza.kmp.time.Duration
import kotlinx.serialization.Serializable

@Serializable
internal class TimeoutValue<T : Any> private constructor(
    val value: T,
    val timeoutMillis: Long,
) {

    /**
     * Example: clock at 1000 ms with a 500 ms duration gives timeoutMillis 1500.
     */
    constructor(value: T, duration: Duration, clock: Clock) : this(
        value = value,
        timeoutMillis = clock.millis() + duration.toMillis()
    )

    /**
     * The deadline itself counts as expired, so at exactly 1500 ms this is true.
     */
    fun hasExpired(clock: Clock) = clock.millis() >= timeoutMillis

}
