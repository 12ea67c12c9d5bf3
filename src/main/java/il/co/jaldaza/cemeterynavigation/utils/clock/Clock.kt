/*
 * Time helpers for clocks. On the system default clock they wait with coroutine delays; any other
 * clock must implement InstantAwaitable, or the wait throws.
 */
package il.co.jaldaza.cemeterynavigation.utils.clock

import il.co.jaldaza.kmp.time.Clock
import il.co.jaldaza.kmp.time.Instant

@Deprecated(
    message = "",
    replaceWith = ReplaceWith(
        expression = "Clock.systemDefaultZone()",
        imports = ["il.co.jaldaza.kmp.time.Clock"],
    ),
)
val systemClock: Clock get() = Clock.systemDefaultZone()

suspend fun Clock.awaitFor(instance: Instant) {
    if (this == Clock.systemDefaultZone()) {
        // The wait is the target's epoch millis minus the clock's current millis, so a past
        // instant gives a non-positive delay and returns at once.
        kotlinx.coroutines.delay(instance.toEpochMilli() - millis())
    } else {
        val clock = this as? InstantAwaitable
            ?: throw UnsupportedOperationException("the clock $this does not support waiting for instant.")
        clock.awaitFor(instance)
    }
}

suspend fun Clock.delay(millis: Long) {
    if (this == Clock.systemDefaultZone()) {
        kotlinx.coroutines.delay(millis)
    } else {
        // The target is taken from this clock's own instant, so non-system clocks also go through
        // the InstantAwaitable check.
        awaitFor(instance = instant().plusMillis(millis))
    }
}
