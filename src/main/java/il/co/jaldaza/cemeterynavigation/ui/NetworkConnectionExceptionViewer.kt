/*
 * Shows network failures as retryable messages and returns null for any error the classifier does
 * not call a network error.
 */
package il.co.jaldaza.cemeterynavigation.ui

import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext

import strings.MsgIds

class NetworkConnectionExceptionViewer(
    private val classifier: NetworkErrorClassifier
) : ExceptionViewer {

    override fun getFor(context: AppContext, error: Throwable): ExceptionViewingData? {
        if (!classifier.isNetworkError(error)) return null
        // When the classifier gives a detail, the short text and a space go before it; without a
        // detail, the full generic text is used.
        val message = classifier.messageForNetworkError(error)?.let { errorMessage ->
            context.getString(MsgIds.message_error_web_io_short) + " " + errorMessage
        } ?: context.getString(MsgIds.message_error_web_io)
        return ExceptionViewingData(message = message, allowRetry = true)
    }

}
