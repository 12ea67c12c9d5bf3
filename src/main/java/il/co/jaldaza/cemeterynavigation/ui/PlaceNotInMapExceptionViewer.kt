/*
 * Maps PlaceNotInMapException to a localized message with retry disabled, and returns null for
 * every other Throwable, meaning this viewer does not handle it.
 */
package il.co.jaldaza.cemeterynavigation.ui

import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.PlaceNotInMapException
import strings.MsgIds

object PlaceNotInMapExceptionViewer : ExceptionViewer {

    /**
     * Only PlaceNotInMapException gets a message here, without a retry.
     */
    override fun getFor(context: AppContext, error: Throwable): ExceptionViewingData? {
        if(error is PlaceNotInMapException) {
            return ExceptionViewingData(
                message = context.getString(MsgIds.x_exception_viewer_place_not_in_map_message),
                allowRetry = false,
            )
        } else {
            return null
        }
    }
}
