/*
 * Provides an in-memory least-recently-used cache and helpers built on the Cache contract. The
 * helpers share in-flight deferred work, offer get-or-put, and memoise a single expiring function
 * result.
 */
package il.co.jaldaza.cemeterynavigation.services.dataRepo.impl

import il.co.jaldaza.cemeterynavigation.appCoroutineScope
import il.co.jaldaza.cemeterynavigation.utils.clock.systemClock
import il.co.jaldaza.kmp.time.Clock
import il.co.jaldaza.kmp.time.Duration
import il.co.jaldaza.kmp.time.Instant
import il.co.jaldaza.mobile.utils.Option
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

class LruCache<T, U>(private val capacity: Int) : Cache<T, U> {

    private val map = HashMap<T, U>()
    /**
     * Holds keys oldest first; get and put move a key to the end, and eviction removes keys from
     * the front.
     */
    private val queue = ArrayList<T>()

    override fun get(key: T): U? {
        if (map.containsKey(key)) {
            queue.remove(key)
            queue.add(key)
            return map[key]
        } else
            return null
    }

    override fun put(key: T, value: U) {
        // Evicts before inserting, so the size stays within capacity; with capacity 2, putting a
        // and b, reading a, then putting c evicts b.
        while (map.size >= capacity)
            map.remove(queue.removeAt(0))

        queue.remove(key)
        queue.add(key)
        map[key] = value
    }

    fun remove(key: T) {
        map.remove(key)
        queue.remove(key)
    }
}

suspend fun <K, V> Cache<in K, Deferred<V>>.getOrDefer(key: K, action: suspend CoroutineScope.() -> V): V {

	val deferred = this.get(key)
	// A cancelled or failed Deferred reports isCancelled and is replaced by fresh work; otherwise
	// concurrent callers await the same in-flight work.
	if (deferred != null && !deferred.isCancelled) {
		return deferred.await()
	} else {
		// Started in appCoroutineScope rather than the caller's scope, so cancelling one caller
		// does not cancel the shared work.
		val deferredAction = appCoroutineScope.async { action() }
		this.put(key, deferredAction)
		return deferredAction.await()
	}
}


fun <K, V> Cache<in K, V>.getOrPut(key: K, lazyValue: () -> V): V {
	// A null from get counts as a miss, so a null value is recomputed on every call.
	return this.get(key) ?: lazyValue().also { this.put(key, it) }
}

fun <T, R> singleCacheFunction(
	duration: Duration,
	clock: Clock = systemClock,
	get: suspend (T) -> R
): suspend (T) -> R {
	// Remembers only the most recent input and its value until the duration runs out
	val cache = object {
		private var expiringTime: Instant? = null
		private var lastInput: Option<T> = Option.empty()
		private var lastValue: Option<R> = Option.empty()

		suspend fun getCaching(input: T): R {
			val ct: Instant = clock.instant()

			val value = lastValue
			val expiringTimeSafe = expiringTime
			// A value is reused only when the stored input matches this one, a value is present
			// and the expiry time has not passed.
			return if (
				lastInput.contains(input)
				&& value.isPresent
				&& (expiringTimeSafe == null || ct < expiringTimeSafe)
			) {
				value.getOrThrow()
			} else {
				// Cleared before get runs, so a call that throws leaves no earlier value behind.
				lastInput = Option.empty()
				lastValue = Option.empty()

				get(input).also {
					lastInput = Option.of(input)
					lastValue = Option.of(it)
					expiringTime = ct.plus(duration)
				}
			}
		}
	}
	return { input -> cache.getCaching(input) }
}
