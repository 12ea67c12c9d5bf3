/*
 * Gives a localized recaptcha message when the error passes its type check, and null for every
 * other error.
 */
package il.co.jaldaza.cemeterynavigation.ui

import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import strings.MsgIds

object RecaptchaExceptionViewer : ExceptionViewer {

    override fun getFor(context: AppContext, error: Throwable): ExceptionViewingData? {
        if(error is Nothing) {
            // Unlike the parsing and place-not-in-map viewers, this one sets allowRetry to true.
            return ExceptionViewingData(
                message = context.getString(MsgIds.x_exception_viewer_recaptcha_message),
                allowRetry = true,
            )
        } else {
            return null
        }
    }
}
