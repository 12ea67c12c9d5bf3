/*
 * Holds the shared request id, which lets the same geofence be added and removed, and the hour
 * length used for expiry. It also has Context helpers that fetch the service and the geofencing
 * client.
 */
@file:JvmName("AndroidCemeteryGeofenceServiceKt")

package il.co.jaldaza.cemeterynavigation.services.geofence

import android.content.Context
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.LocationServices

private val TAG: String = "CemeteryGeofenceService"

internal const val REQUEST_ID_ENTER_CEMETERY = "REQUEST_ID_ENTER_CEMETERY"

/**
 * 60 × 60 × 1000 = 3,600,000 milliseconds.
 */
internal const val HOUR_MILLIS = 60 * 60 * 1000L

val Context.androidCemeteryGeofenceService: CemeteryGeofenceService
    get() = AndroidCemeteryGeofenceService.from(this)

/**
 * Returns null instead of throwing ApiException, and callers then skip the operation.
 */
internal fun Context.getGeofencingClientOrLog(): GeofencingClient? {
    return try {
        LocationServices.getGeofencingClient(this)
    } catch (e: ApiException) {
        // No client available
        null
    }
}
