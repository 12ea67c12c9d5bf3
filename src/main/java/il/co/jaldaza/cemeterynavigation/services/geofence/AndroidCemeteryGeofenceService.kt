/*
 * Registers a single enter-only circular geofence with Google Play location services and passes
 * its trigger on to subscribers. Each geofence operation goes through intercept, so removals and
 * additions run in the order they were called and failures are logged rather than thrown. When
 * OnEnterCemeteryGeofenceEvent is invoked, it calls onEnterCemeteryGeofence, which queues removal
 * of the geofence and then emits the stored query.
 */
package il.co.jaldaza.cemeterynavigation.services.geofence

import android.app.PendingIntent
import android.content.Context
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import il.co.jaldaza.cemeterynavigation.data.CircularGeoArea
import il.co.jaldaza.cemeterynavigation.externalEvent.makePendingIntent
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.cemeterynavigation.ui.ContextSingleton
import il.co.jaldaza.kmp.reactive.Subject
import il.co.jaldaza.navigation.data.DestinationQuery
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

internal class AndroidCemeteryGeofenceService private constructor(
    private val context: Context,
) : CemeteryGeofenceService {

    /**
     * End of the chain of queued geofence jobs, replaced on every intercept call.
     */
    private var lastJob: Job? = null
    // Runs the actions one after another and reports any failure
    private fun intercept(action: suspend () -> Unit) {
        // Captured before reassignment so the new job waits on the previous one; joining lastJob
        // after the swap would make the job wait on itself.
        val oldJob = lastJob
        lastJob = GlobalScope.launch {
            oldJob?.join()
            try {
                action()
            } catch (e: Exception) {
                // The exception is caught, so the job still completes and later queued actions run
                // after it.
                inject(Reports).logError(Exception("Geofence failed: $e", e))
            }
        }
    }

    /**
     * Emits the query each time the enter geofence fires; no value is replayed here.
     */
    override val onEnterCemeteryGeofence: Subject<DestinationQuery> = Subject()
    /**
     * Returns at once and the registration runs later in the queue, replacing any earlier enter
     * geofence because all of them share one request id.
     */
    override fun setEnterCemeteryGeofence(mapArea: CircularGeoArea, query: DestinationQuery) {
        intercept {
            val geofence = Geofence.Builder().run {
                setRequestId(REQUEST_ID_ENTER_CEMETERY)
                setCircularRegion(
                    mapArea.circleCenter.lat,
                    mapArea.circleCenter.lng,
                    mapArea.circleRadius.toFloat()
                )
                // 2 × 3,600,000 = 7,200,000 ms, so the geofence expires two hours after it is
                // added.
                setExpirationDuration(HOUR_MILLIS * 2)
                setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                build()
            }
            val request = GeofencingRequest.Builder().run {
                // If the device is already inside the circle when the geofence is added, it
                // triggers at once.
                setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                addGeofence(geofence)
                build()
            }

            val event = OnEnterCemeteryGeofenceEvent(query)
            // The geofencing client adds the transition to the intent, so it must be mutable.
            val pendingIntent = makePendingIntent(context, event, flags = PendingIntent.FLAG_MUTABLE)

            // With no client, nothing is registered and the action ends without an error report.
            val client = context.getGeofencingClientOrLog() ?: return@intercept
            // Awaited before adding, so the old geofence is gone before the new one is registered
            // under the same id.
            client.removeGeofences(listOf(REQUEST_ID_ENTER_CEMETERY)).await()
            client.addGeofences(request, pendingIntent).await()
        }
    }

    private fun clearEnterCemeteryGeofence() {
        intercept {
            val client = context.getGeofencingClientOrLog() ?: return@intercept
            client.removeGeofences(listOf(REQUEST_ID_ENTER_CEMETERY)).await()
        }
    }

    fun onEnterCemeteryGeofence(query: DestinationQuery) {
        // The removal is queued, not awaited, so it runs after any pending set calls and stops
        // this geofence from firing again.
        clearEnterCemeteryGeofence()
        onEnterCemeteryGeofence.invoke(query)
    }

    /**
     * The constructor is private, so instances are only obtained through from(context).
     */
    companion object : ContextSingleton<AndroidCemeteryGeofenceService>(::AndroidCemeteryGeofenceService)
}
