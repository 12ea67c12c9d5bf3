/*
 * Streams device location fixes from the fused location provider as observable SignalLocation
 * values. When observation starts, onActive launches a coroutine that waits for location
 * permission and optionally emits the last known fix. It then registers a callback for live
 * updates delivered on the main looper. onInactive cancels that coroutine and unregisters the
 * callback. Failures other than cancellation are reported rather than thrown.
 */
package il.co.jaldaza.cemeterynavigation.android.location

import android.content.Context
import android.location.Location
import android.os.Looper

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult

import il.co.jaldaza.cemeterynavigation.appCoroutineScope
import il.co.jaldaza.cemeterynavigation.data.SignalLocation
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.cemeterynavigation.ui.LocationPermissionsRequester

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

internal class LocationLiveData(
    context: Context,
    private val locationRequest: LocationRequest,
    private val name: String = "location updates",
    private val includeOldLocation: Boolean = true,
    private val reports: Reports,
): ExtendableLiveData<SignalLocation?>(null) {


    /**
     * Kept so that onInactive can cancel a start-up that is still waiting on permission or on the
     * provider.
     */
    var onActiveJob: Job? = null

    val client = FusedLocationProviderClient(context)
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            setValue(locationResult.lastLocation?.toSignalLocation())
        }
    }

    private val permissionsRequester = LocationPermissionsRequester.from(context)

    override fun onActive() {
        onActiveJob = appCoroutineScope.launch {
            @Suppress("TooGenericExceptionCaught")
            try {
                permissionsRequester.awaitLocationPermissionsGranted()
                // Emitting the cached fix first gives observers a value before the first live
                // update arrives. A null last location emits nothing.
                if (includeOldLocation) {
                    client.lastLocation.await()?.also {
                        onLastLocationUpdate(it)
                    }
                }
                client.requestLocationUpdates(
                    locationRequest,
                    locationCallback,
                    Looper.getMainLooper()
                ).await()
            } catch (ex: Throwable) {
                // Cancellation comes from onInactive stopping the job and is expected, so it is
                // not reported.
                if (ex !is CancellationException) {
                    reports.logErrorIfNeeded(LocationServiceException("Cannot get $name: $ex", ex))
                }
            }
        }
    }

    override fun onInactive() {
        onActiveJob?.cancel()
        // Runs unconditionally, so it also runs when updates were never registered.
        client.removeLocationUpdates(locationCallback)
    }

    private fun onLastLocationUpdate(location: Location) {
        setValue(location.toSignalLocation())
    }
}

/**
 * Android reports speed in meters per second; it becomes km/h, or null when the fix has none.
 */
private fun Location.toSignalLocation(): SignalLocation =
    SignalLocation(
        lat = latitude,
        lng = longitude,
        accuracy = accuracy.toDouble(),
        speedKmh = if (hasSpeed()) speed * 3.6 else null,
    )
