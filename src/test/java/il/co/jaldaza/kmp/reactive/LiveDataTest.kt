package il.co.jaldaza.kmp.reactive

import il.co.jaldaza.mobile.utils.Option
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test

/** Runs [block] on the main dispatcher, where the live data deliver their values. */
internal fun onMain(block: suspend CoroutineScope.() -> Unit) = runBlocking(mainDispatcher(), block)

/** Lets the deliveries queued on the main dispatcher run. */
internal suspend fun settle() = repeat(20) { yield() }

class LiveDataTest {

    @Test
    fun observeGetsTheCurrentValueThenChangesUntilTheLifetimeEnds() = onMain {
        val data = MutableLiveData(1)
        val seen = mutableListOf<Int>()
        val lifetime = manualLifetime()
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
        reactive { if (useB.react()) b.react() else 0 }.observe(manualLifetime()) { seen += it }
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
    }

    @Test
    fun aDerivedValueStopsComputingWhenNoOneObservesIt() = onMain {
        val a = MutableLiveData(1)
        var runs = 0
        val doubled = reactive { runs++; a.react() * 2 }
        val handle = doubled.observeDisposable { }
        settle()
        a.value = 2
        settle()
        assertEquals(2, runs)
        handle.dispose()
        a.value = 3
        settle()
        assertEquals(2, runs)
        assertEquals(6, doubled.currentValue())
    }

    @Test
    fun observeLifetimedEndsThePreviousLifetimeOnEachValue() = onMain {
        val data = MutableLiveData("a")
        val ended = mutableListOf<String>()
        val outer = manualLifetime()
        data.observeLifetimed(outer) { value, lifetime -> lifetime.doOnLifetimeEnd { ended += value } }
        settle()
        data.value = "b"
        settle()
        assertEquals(listOf("a"), ended)
        outer.endLifetime()
        assertEquals(listOf("a", "b"), ended)
    }
}
