/*
 * Connects cemetery geofence entries to notifications. init subscribes once, for the app's whole
 * lifetime, to the geofence service's enter events. Each event whose destination is a place id
 * produces an enter-cemetery notification whose tap opens routes for that query.
 */
package il.co.jaldaza.cemeterynavigation.ui.services.geofence

import android.content.Context
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.externalEvent.OpenRoutesEvent
import il.co.jaldaza.cemeterynavigation.services.geofence.CemeteryGeofenceService
import il.co.jaldaza.kmp.reactive.Lifetime
import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.visitOrNull
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Handles the app reactions to cemetery enter events.
 */
object CemeteryGeofenceUIService {

    private val initialized = AtomicBoolean(false)

    fun init(context: Context) {
        // getAndSet makes repeated or concurrent init calls return early, so only one subscription
        // is ever made.
        if (initialized.getAndSet(true)) return

        CemeteryEnterNotificationShower(context)
        inject(CemeteryGeofenceService).onEnterCemeteryGeofence.subscribe(Lifetime.forever) {
            onEnterCemeteryGeofence(context, it)
        }
    }

    internal fun onEnterCemeteryGeofence(context: Context, query: DestinationQuery) {
        // Destinations of other kinds yield null here and produce no notification.
        query.destination.visitOrNull(ifPlaceId = { it })?.let {
            showCemeteryEnterNotification(
                context,
                placeIdUnion = it,
                externalEvent = OpenRoutesEvent(query)
            )
        }
    }
}
