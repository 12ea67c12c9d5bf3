/*
 * Turns a Clock into two LiveData sources: one that becomes true once a given instant has passed,
 * and one that yields the start of each whole time period. Each onChange launches a waiting
 * coroutine in appCoroutineScope whose job comes from the subscription lifetime, so the coroutine
 * runs under that lifetime's job. currentValue reads clock.millis() directly.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent

import il.co.jaldaza.cemeterynavigation.appCoroutineScope
import il.co.jaldaza.cemeterynavigation.utils.clock.awaitFor
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.kmp.reactive.refCountObservable
import il.co.jaldaza.kmp.reactive.toJob
import il.co.jaldaza.kmp.time.Clock
import il.co.jaldaza.kmp.time.Duration
import il.co.jaldaza.kmp.time.Instant
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

fun Clock.timeArrivedLive(instant: Instant): LiveData<Boolean>{
    return object: LiveData<Boolean> {
        override val onChange: Observable<Boolean> = refCountObservable {
                lifetime, next ->
                (appCoroutineScope + lifetime.toJob()).launch {
                    this@timeArrivedLive.awaitFor(instant)
                    next(true)
                }
            }

        /**
         * Checked against the clock on every call, so a late reader sees true without waiting;
         * onChange only ever sends true.
         */
        override fun currentValue() = millis() >= instant.toEpochMilli()
    }
}

fun Clock.tick(duration: Duration): LiveData<Instant>{
    val clock = this
    val durationMs = duration.toMillis()
        return object : LiveData<Instant> {
        override val onChange: Observable<Instant> = refCountObservable{ lt, next ->
                    (appCoroutineScope + lt.toJob()).launch {
                        // The target is recomputed from the clock each round, so a late wake-up
                        // skips ahead to the next boundary instead of building up delay.
                        while (true) {
                            // start of the next whole duration period after now
                            val nextOne = Instant.ofEpochMilli((clock.millis()/durationMs)*durationMs + durationMs)
                            this@tick.awaitFor(nextOne)
                            next(nextOne)
                        }
                    }
                }

        override fun currentValue(): Instant {
            val now = clock.millis()
            // Rounds down to the current period start: with durationMs 60000 and now 125000,
            // 125000/60000 is 2, giving 120000; the next tick then sends 180000.
            return Instant.ofEpochMilli((now/durationMs)*durationMs)
        }
    }
}
