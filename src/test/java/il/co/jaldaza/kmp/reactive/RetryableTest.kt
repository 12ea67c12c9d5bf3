/*
 * Tests retryable loaders run in a scope whose context carries a RetryableErrorReporter that
 * collects every error the retryables report. autoRetryable runs its block once observed, and
 * manualRetryable only on refresh. state holds Success or Failure, and awaitValue waits for a
 * result.
 */
package il.co.jaldaza.kmp.reactive

import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Success
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.coroutines.CoroutineContext

@RunWith(RobolectricTestRunner::class)
class RetryableTest {

    private val reported = mutableListOf<Throwable>()

    private val scope = CoroutineScope(mainDispatcher() + object : RetryableErrorReporter {
        // The element's key must be RetryableErrorReporter.Key so that a lookup by that key in the
        // coroutine context finds it.
        override val key: CoroutineContext.Key<*> get() = RetryableErrorReporter.Key
        override fun onRetryableError(error: Throwable) {
            reported += error
        }
    })

    @Test
    fun aFailureIsReportedAndOnlyAFailureIsRetried() = onMain {
        val error = IllegalStateException("offline")
        var calls = 0
        val retryable = scope.autoRetryable { if (++calls == 1) throw error else "data" }
        retryable.state.observe(manualLifetime()) { }
        settle()
        // The first call throws, so the state becomes Failure and the error is reported once.
        assertEquals(Failure(error), retryable.state.currentValue())
        assertEquals(listOf(error), reported)
        retryable.retry()
        settle()
        assertEquals(Success("data"), retryable.state.currentValue())
        // A retry runs the block again only after a failure; this second retry, on a Success,
        // leaves calls at 2.
        retryable.retry()
        settle()
        assertEquals(2, calls)
    }

    @Test
    fun aManualRetryableRunsOnlyOnRefresh() = onMain {
        var calls = 0
        val retryable = scope.manualRetryable { ++calls }
        retryable.state.observe(manualLifetime()) { }
        settle()
        assertEquals(0, calls)
        retryable.refresh()
        settle()
        assertEquals(Success(1), retryable.state.currentValue())
    }

    @Test
    fun aRefreshReplacingARunningOneIsNeitherAFailureNorReported() = onMain {
        var calls = 0
        val retryable = scope.manualRetryable { val call = ++calls; delay(50); call }
        retryable.refresh()
        // The second refresh replaces the first while the first is in its delay; the result is the
        // second call's 2, and the cancelled run is neither a failure nor reported.
        retryable.refresh()
        assertEquals(2, retryable.awaitValue())
        assertEquals(emptyList<Throwable>(), reported)
    }

    @Test
    fun awaitValueThrowsTheFailureOfTheBlock() = onMain {
        val retryable = scope.autoRetryable<Int> { delay(10); throw IllegalStateException("no data") }
        // No observer is attached, yet awaiting alone gets the block run and rethrows its failure.
        val error = runCatching { retryable.awaitValue() }.exceptionOrNull()
        assertEquals("no data", error?.message)
    }
}
