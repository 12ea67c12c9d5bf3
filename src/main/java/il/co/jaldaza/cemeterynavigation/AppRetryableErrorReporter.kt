/*
 * Coroutine context element, found by RetryableErrorReporter.Key, that passes each retryable error
 * to Reports.logErrorIfNeeded.
 */
package il.co.jaldaza.cemeterynavigation

import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.kmp.reactive.RetryableErrorReporter
import kotlin.coroutines.CoroutineContext

internal class AppRetryableErrorReporter : RetryableErrorReporter {

  override val key: CoroutineContext.Key<*>
    get() = RetryableErrorReporter.Key

  /**
   * Lazy, so the lookup waits until the first error; inject throws before initServiceLocator, but
   * building this reporter earlier does not.
   */
  private val reports: Reports by lazy { inject(Reports) }

  override fun onRetryableError(error: Throwable) {
    reports.logErrorIfNeeded(error)
  }
}
