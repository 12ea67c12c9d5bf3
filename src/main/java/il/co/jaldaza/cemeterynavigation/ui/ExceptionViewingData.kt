/*
 * Turns any error into the data the UI shows for it. The error is first unwrapped through
 * CauseFirstThrowable wrappers, then offered to a fixed list of viewers in order. The first
 * non-null answer wins, and DefaultExceptionViewer is the fallback.
 */
package il.co.jaldaza.cemeterynavigation.ui

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext

class ExceptionViewingData(
    val title: String? = null,
    val message: String,
    val isMessageHtml: Boolean = false,
    val allowRetry: Boolean,
    val messageSpecial: MessageSpecial? = null)

private val exceptionViewers: Array<ExceptionViewer> by lazy {
    /**
     * Order sets priority, because the lookup stops at the first viewer that answers.
     */
    arrayOf(
        NetworkConnectionExceptionViewer(inject(NetworkErrorClassifier)),
        ParsingWebExceptionViewer,
        CodeWebExceptionViewer,
        RecaptchaExceptionViewer,
        LocationExceptionViewer,
        MissingDeceasedExceptionViewer,
    ) + arrayOf(
        BadTokenExceptionViewer,
        PlaceNotInMapExceptionViewer,
    )
}

fun exceptionViewingDataFor(context: AppContext, error: Throwable): ExceptionViewingData {

    // unwrap errors whose cause is meant to be shown instead of themselves
    var lastError = error
    while (true) {
        // Causes are followed only while the current error is a CauseFirstThrowable with a
        // non-null cause. For example, such a wrapper around an IOException leaves the
        // IOException.
        lastError = lastError.getCauseFirst() ?: break
    }

    return exceptionViewers.firstNotNull { it.getFor(context, lastError) }
        ?: DefaultExceptionViewer.getFor(context, lastError)
}

private inline fun <T, R> Array<out T>.firstNotNull(transform: (T) -> R?): R? {
    for (e in this) transform(e)?.let { return it }
    return null
}

private fun Throwable.getCauseFirst(): Throwable? =
    if (this !is CauseFirstThrowable) null else this.cause
