package il.co.jaldaza.kmp.reactive

import kotlin.coroutines.CoroutineContext

/**
 * Put in a coroutine context, it is told of the errors a retryable on that scope swallows.
 */
interface RetryableErrorReporter : CoroutineContext.Element {
    fun onRetryableError(error: Throwable)

    companion object Key : CoroutineContext.Key<RetryableErrorReporter>
}
