/*
 * An action that, when invoked with a context, hands its stored query to the service, which clears
 * the geofence and notifies subscribers.
 */
package il.co.jaldaza.cemeterynavigation.services.geofence

import android.content.Context
import il.co.jaldaza.cemeterynavigation.externalEvent.AndroidExternalAction
import il.co.jaldaza.navigation.data.DestinationQuery

internal data class OnEnterCemeteryGeofenceEvent(val query: DestinationQuery) : AndroidExternalAction {
    override fun invoke(context: Context) {
        AndroidCemeteryGeofenceService.from(context).onEnterCemeteryGeofence(query)
    }
}
