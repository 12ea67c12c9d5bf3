/*
 * Offers a one-call entry point for the enter-cemetery notification. A null externalEvent makes
 * tapping the notification open the place's details.
 */
package il.co.jaldaza.cemeterynavigation.ui.services.geofence

import android.content.Context
import il.co.jaldaza.cemeterynavigation.externalEvent.ExternalAction
import il.co.jaldaza.navigation.data.IdPlaceReference

internal fun showCemeteryEnterNotification(
    context: Context,
    placeIdUnion: IdPlaceReference,
    externalEvent: ExternalAction? = null
) {
    CemeteryEnterNotificationShower(context).showNotification(placeIdUnion, externalEvent)
}
