/*
 * Wraps an LruCache so that each entry carries an absolute expiry time, set at put to the clock
 * reading plus the duration.
 */
package il.co.jaldaza.cemeterynavigation.services.dataRepo.impl

import il.co.jaldaza.cemeterynavigation.utils.clock.systemClock
import il.co.jaldaza.kmp.time.Clock
import il.co.jaldaza.kmp.time.Duration

class ExpiringLruCache<T,U>(capacity: Int,
                            duration: Duration,
                            private val clock: Clock = systemClock): Cache<T,U> {

    private val durationMillis = duration.toMillis()

    private val cache = LruCache<T, ExpiringValue<U>>(capacity)

    /**
     * Expiry is checked only on read: an entry read at or after its expiry is removed and reported
     * missing; with one hour, a value put at time t is gone at t + 3,600,000 ms.
     */
    override fun get(key: T): U? {
        val entry = cache.get(key)
        if (entry != null) {
            if (clock.millis() >= entry.expiringMillis) {
                cache.remove(key)
                return null
            } else
                return entry.value
        } else
            return null
    }

    override fun put(key: T, value: U) {
        cache.put(key, ExpiringValue(clock.millis() + durationMillis, value))
    }

    private class ExpiringValue<U>(val expiringMillis: Long, val value: U)

}
