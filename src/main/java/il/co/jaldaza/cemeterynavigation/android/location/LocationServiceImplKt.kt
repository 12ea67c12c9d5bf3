/*
 * Builds the two LocationRequest configurations that the location streams use.
 */
@file:JvmName("LocationServiceImplKt")

package il.co.jaldaza.cemeterynavigation.android.location

import com.google.android.gms.location.LocationRequest

fun preciseLocationRequest(): LocationRequest {
    return LocationRequest.create().apply {
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // Zero intervals ask for updates as often as the provider can deliver them.
        interval = 0 // desired time interval between location updates
        fastestInterval = 0 // fastest update interval
    }
}

internal fun inaccurateLocationRequest(): LocationRequest {
    return LocationRequest.create().apply {
        priority = LocationRequest.PRIORITY_LOW_POWER
        // Asks for low-power updates every 45 seconds, but accepts faster ones down to 1 second
        // when they are available.
        interval = 45000
        fastestInterval = 1 * 1000
    }
}
