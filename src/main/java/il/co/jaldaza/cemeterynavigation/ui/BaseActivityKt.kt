/*
 * Checks whether the device location settings satisfy a LocationRequest. When Play services
 * reports the gap as resolvable, it opens the system dialog, whose outcome reaches the activity's
 * onActivityResult under the given request code. It also defines the request codes and the
 * location permission list that BaseActivity uses.
 */
@file:JvmName("BaseActivityKt")

package il.co.jaldaza.cemeterynavigation.ui

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.IntentSender
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import kotlinx.coroutines.tasks.await

internal const val REQUEST_PERMISSIONS_CODE = 0x11B

internal val locationPermissionsValues =
    arrayOf(
        ACCESS_FINE_LOCATION,
        ACCESS_COARSE_LOCATION
    )

internal const val REQUEST_CHECK_SETTINGS = 0xDCF

private const val MAXIMUM_REQUEST_CODE = 0x3FF

internal suspend fun startLocationResolutionForResult(
    activity: Activity,
    requestCode: Int,
    locationRequest: LocationRequest
) {
    LocationSettingsRequest.Builder().addLocationRequest(
        locationRequest
    ).build().let { locationSettingsRequest ->
        try {
            // Suspends until the check finishes. On success nothing further happens and the
            // activity gets no result.
            LocationServices.getSettingsClient(activity).checkLocationSettings(locationSettingsRequest).await()
        } catch (e: ApiException) {
            // Other status codes are dropped, and exceptions that are not ApiException propagate
            // to the caller.
            when (e.statusCode) {
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                    (e as ResolvableApiException).run {
                        try {
                            // If the intent cannot be sent, the exception is swallowed and no
                            // result arrives.
                            startResolutionForResult(activity, requestCode)
                        } catch (ignored: IntentSender.SendIntentException) {
                        }
                    }
                else -> {}
            }
        }
    }
}
