package il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent

import il.co.jaldaza.kmp.time.Clock
import kotlinx.coroutines.delay

// Runs the action, then waits so the whole call lasts at least the given millis.
internal suspend fun <T> withLeastTime(millis: Long, action: suspend () -> T): T {
    val start = Clock.systemDefaultZone().millis()
    val result = action()
    // Clamped at zero so a clock stepping backwards never counts as negative elapsed time.
    val delta = ((Clock.systemDefaultZone().millis() - start).coerceAtLeast(0L))
    // Example: millis 500 and the action takes 120, so it waits 380 more; an action taking 600
    // returns at once.
    val actual = (millis - delta).coerceAtLeast(0L)
    if (actual <= 0L) {
        return result
    }
    delay(actual)
    return result
}
