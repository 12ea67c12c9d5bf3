/*
 * Builds retryable viewing data for location-unavailable errors, choosing a message and an
 * optional settings action.
 */
package il.co.jaldaza.cemeterynavigation.ui

import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.services.location.LocationNotAvailableException
import il.co.jaldaza.cemeterynavigation.services.location.LocationPermissionMissingException

import strings.MsgIds

internal object LocationExceptionViewer : ExceptionViewer {

    override fun getFor(context: AppContext, error: Throwable): ExceptionViewingData? {
        // Any other error returns null, so this viewer supplies no data for it.
        if (error !is LocationNotAvailableException) return null
        // The permission-missing case gets its own message and the OpenLocationSettings action.
        // Every other location-unavailable error gets the generic message and no action.
        val missingPermission = error is LocationPermissionMissingException
        val message =
            if (missingPermission)
                context.getString(MsgIds.x_exception_viewer_location_permissions_missing)
            else context.getString(
                MsgIds.x_exception_viewer_location_not_available_message)
        return ExceptionViewingData(
            message = message,
            allowRetry = true,
            messageSpecial = if (missingPermission) MessageSpecial.OpenLocationSettings else null,
        )
    }
}
