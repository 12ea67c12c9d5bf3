/*
 * Turns a ParsingWebException into a localized error message that offers no retry; for any other
 * error it returns null, meaning this viewer has nothing to show.
 */
package il.co.jaldaza.cemeterynavigation.ui

import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.services.restapi.ParsingWebException
import strings.MsgIds

object ParsingWebExceptionViewer: ExceptionViewer {
    override fun getFor(context: AppContext, error: Throwable): ExceptionViewingData? {
        if(error is ParsingWebException) {
            return ExceptionViewingData(
                message = context.getString(MsgIds.message_error_web_parsing),
                allowRetry = false,
            )
        } else {
            return null
        }
    }
}
