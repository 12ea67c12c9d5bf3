/*
 * Tests the reactive LiveData on the Android main dispatcher. Each test body runs through onMain
 * as a coroutine on the main looper, which the helper advances in 10 ms steps until the body ends.
 * settle yields so that values queued for delivery reach their observers before the next step or
 * assertion.
 */
package il.co.jaldaza.kmp.reactive

import android.os.Looper
import il.co.jaldaza.mobile.utils.Option
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs [block] on the main looper, moving its clock on until the block is done. */
internal fun onMain(block: suspend CoroutineScope.() -> Unit) {
    // async keeps a failure inside the deferred, so the failure is rethrown below once the loop
    // sees completion.
    val done = CoroutineScope(mainDispatcher()).async(block = block)
    // Robolectric's main looper is paused, so without idling it the coroutine would never run.
    while (!done.isCompleted) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    done.getCompletionExceptionOrNull()?.let { throw it }
}

/** Lets the deliveries queued on the main looper run. */
internal suspend fun settle() = repeat(20) { yield() }

@RunWith(RobolectricTestRunner::class)
class LiveDataTest {

    @Test
    fun onAndroidValuesAreDeliveredByTheMainLooper() {
        assertSame(Dispatchers.Main, mainDispatcher())
        assertSame(Dispatchers.Main.immediate, immediateMainDispatcher())
    }

    @Test
    fun observeGetsTheCurrentValueThenChangesUntilTheLifetimeEnds() = onMain {
        val data = MutableLiveData(1)
        val seen = mutableListOf<Int>()
        val lifetime = manualLifetime()
        // observe first delivers the current value 1; after endLifetime the 3 is never seen.
        data.observe(lifetime) { seen += it }
        settle()
        data.value = 2
        settle()
        lifetime.endLifetime()
        data.value = 3
        settle()
        assertEquals(listOf(1, 2), seen)
    }

    @Test
    fun observeSkipsTheFirstUpdateWhenTheCallerHoldsThatValue() = onMain {
        val data = MutableLiveData(5)
        val seen = mutableListOf<Int>()
        // The third argument tells observe that the caller already holds 5, so that first delivery
        // is skipped.
        data.observe(manualLifetime(), { seen += it }, Option.of(5))
        settle()
        data.value = 6
        settle()
        assertEquals(listOf(6), seen)
    }

    @Test
    fun reactiveFollowsOnlyTheSourcesItReadLast() = onMain {
        val useB = MutableLiveData(false)
        val b = MutableLiveData(10)
        val seen = mutableListOf<Int>()
        var runs = 0
        // runs counts computations: the first gives 0; b = 11 is ignored because b was not read;
        // then 11 on switching, 12 on b's change and 0 on switching back; b = 13 triggers nothing,
        // for 4 runs.
        reactive { runs++; if (useB.react()) b.react() else 0 }.observe(manualLifetime()) { seen += it }
        settle()
        b.value = 11 // not read yet
        settle()
        useB.value = true
        settle()
        b.value = 12
        settle()
        useB.value = false
        settle()
        b.value = 13 // no longer read
        settle()
        assertEquals(listOf(0, 11, 12, 0), seen)
        assertEquals(4, runs)
    }

    @Test
    fun aDerivedValueStopsComputingWhenNoOneObservesIt() = onMain {
        val a = MutableLiveData(1)
        var runs = 0
        val doubled = reactive { runs++; a.react() * 2 }
        // While observed, each change of a recomputes: one run for 1 and one for 2.
        val handle = doubled.observeDisposable { }
        settle()
        a.value = 2
        settle()
        assertEquals(2, runs)
        handle.dispose()
        a.value = 3
        settle()
        // After dispose nothing recomputes by itself; currentValue, read after the runs check,
        // still gives the fresh 3 × 2.
        assertEquals(2, runs)
        assertEquals(6, doubled.currentValue())
    }

    @Test
    fun observeLifetimedEndsThePreviousLifetimeOnEachValue() = onMain {
        val data = MutableLiveData("a")
        val ended = mutableListOf<String>()
        val outer = manualLifetime()
        // Each value gets its own lifetime, which ends when the next value arrives or when outer
        // ends.
        data.observeLifetimed(outer) { value, lifetime -> lifetime.doOnLifetimeEnd { ended += value } }
        settle()
        data.value = "b"
        settle()
        assertEquals(listOf("a"), ended)
        outer.endLifetime()
        // Ending outer ends the current inner lifetime at once, with no settle needed.
        assertEquals(listOf("a", "b"), ended)
    }
}
