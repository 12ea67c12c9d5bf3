/*
 * Recognises BadTokenException and turns it into a localised message with retry allowed. Any other
 * error gives null.
 */
package il.co.jaldaza.cemeterynavigation.ui

import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.BadTokenException

import strings.MsgIds

internal object BadTokenExceptionViewer : ExceptionViewer {
  override fun getFor(context: AppContext, error: Throwable): ExceptionViewingData? =
      when {
        error is BadTokenException -> ExceptionViewingData(
            message = context.getString(MsgIds.tasks_exception_bad_token_message),
            allowRetry = true
        )
        else -> null
      }
}
