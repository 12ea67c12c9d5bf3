/*
 * Converts a CodeWebException into display data, taking its title, content type and retry flag
 * from the attached user message. Any other error yields null, so another viewer can handle it.
 */
package il.co.jaldaza.cemeterynavigation.ui

import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.services.restapi.CodeWebException
import il.co.jaldaza.cemeterynavigation.services.restapi.UserMessage

internal object CodeWebExceptionViewer : ExceptionViewer {

    override fun getFor(context: AppContext, error: Throwable): ExceptionViewingData? {
        return if (error is CodeWebException) {
            val content = error.userMessage?.content
            // Without message content, the HTTP code is appended to the default text, for example
            // "<default> (HTTP status 404)".
            val message =
                content
                    ?: "${DefaultExceptionViewer.getFor(context, error).message} (HTTP status ${error.code})"
            // Retry is allowed unless doNotRetry is exactly true, so a null message still allows
            // retry.
            ExceptionViewingData(
                error.userMessage?.title,
                message,
                isMessageHtml = error.userMessage?.contentType == UserMessage.TextType.Html,
                allowRetry = error.userMessage?.doNotRetry != true
            )
        } else
            null
    }

}
