/*
 * Builds a route-event handler that vibrates for 500 ms on every event, whatever its type. It uses
 * VibrationEffect on Android O and later, and the older duration overload before that.
 */
@file:JvmName("VibratePopupActionKt")

package il.co.jaldaza.cemeterynavigation.ui.services.navigation

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import il.co.jaldaza.navigation.data.RouteEvent

internal fun Context.vibratePopupAction(): (RouteEvent) -> Unit {
    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    return {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(500)
        }
    }
}
