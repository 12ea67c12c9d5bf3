/*
 * Holds the compass stabilizing filter and a fine-location permission check.
 */
@file:JvmName("TelegramCompassLiveDataKt")

package il.co.jaldaza.cemeterynavigation.android.location

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED

import androidx.core.app.ActivityCompat

import il.co.jaldaza.geo.math.degreesCloseToZero

import kotlin.math.abs

private const val TAG = "TelegramLocation"

fun stabilizerComputer(tolerance: Float): FloatComputer {
    require(tolerance >= 0) { "tolerance must be positive." }
    return object : FloatComputer {
        /**
         * NaN marks that no reading has been accepted yet, so the first value always passes.
         */
        private var last = Float.NaN

        override fun invoke(value: Float): Float {
            // A new reading replaces the held one only when its difference from it exceeds the
            // tolerance. With a tolerance of 7.5 and 10 held, a reading of 15 returns 10, while a
            // reading of 20 is kept and returned.
            if (last.isNaN() || abs(degreesCloseToZero(value - last)) > tolerance) {
                last = value
            }
            return last
        }
    }
}

internal fun isLocationPermissionAvailable(context: Context): Boolean {
    val permission = ACCESS_FINE_LOCATION
    return ActivityCompat.checkSelfPermission(context, permission) == PERMISSION_GRANTED
}
