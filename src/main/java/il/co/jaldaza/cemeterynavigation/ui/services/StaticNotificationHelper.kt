/*
 * Hands out notification ids from a counter stored in shared preferences, so ids keep rising
 * across app restarts. A fresh install starts from the default 0.
 */
package il.co.jaldaza.cemeterynavigation.ui.services

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.kmp.reactive.getValue
import il.co.jaldaza.kmp.reactive.setValue
import il.co.jaldaza.kmp.reactive.withDefault
import kotlinx.serialization.builtins.serializer

internal object StaticNotificationHelper {

    private var notificationCounter: Int by inject(SharedPreferencesService).bundle("static-notification-helper")
        .property("notificationCounter", Int.serializer()).withDefault(0)

    /**
     * Reads, adds one and writes back: with nothing stored the first id is 1, and a stored 41
     * gives 42. At Int.MAX_VALUE the addition wraps negative, so the counter restarts at 0.
     */
    fun nextNotificationId(): Int {
        var next = notificationCounter + 1
        // Ensure it does not become negative
        if (next < 0) next = 0

        notificationCounter = next

        return next
    }
}
