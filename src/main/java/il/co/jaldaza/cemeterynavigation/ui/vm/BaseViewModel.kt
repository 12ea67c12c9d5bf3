/*
 * Gives each view model its own coroutine scope built on the app scope's context, where uncaught
 * coroutine errors are logged through Reports. Cancelling in onCleared ends that scope, and
 * viewModelLifetime is derived from the same context.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm

import il.co.jaldaza.cemeterynavigation.appCoroutineScope
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.kmp.reactive.Lifetime
import il.co.jaldaza.kmp.reactive.asLifetime

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

abstract class BaseViewModel : CoroutineScope {
    private val reports: Reports = inject(Reports)
    private val exceptionHandler = object : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            reports.logError(ViewModelException("Uncaught error on $context: $exception", exception))
        }
    }
    /**
     * SupervisorJob is added last, so it replaces the app scope's Job. A failing child then
     * doesn't cancel its siblings, and cancelling here leaves the app scope running.
     */
    final override val coroutineContext: CoroutineContext =
        appCoroutineScope
            .coroutineContext
            .plus(exceptionHandler)
            .plus(SupervisorJob())

    val viewModelLifetime: Lifetime = coroutineContext.asLifetime()

    /**
     * Reports an illegal state as an error without throwing.
     */
    fun logIllegalState(message: String) {
        reports.logError(ViewModelException("Illegal state log: $message"))
    }

    private class ViewModelException(message: String, cause: Throwable? = null) : Exception(message, cause)

    fun onCleared() {
        coroutineContext.cancel()
    }
}
