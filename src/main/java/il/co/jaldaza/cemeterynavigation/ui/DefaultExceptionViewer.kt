/*
 * Fallback viewer that ignores the error and returns the generic localized message with retry
 * allowed.
 */
package il.co.jaldaza.cemeterynavigation.ui

import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import strings.MsgIds

internal object DefaultExceptionViewer : ExceptionViewer {

    override fun getFor(context: AppContext, error: Throwable) =
        ExceptionViewingData(
            message = context.getString(MsgIds.message_error_default),
            allowRetry = true
        )
}
