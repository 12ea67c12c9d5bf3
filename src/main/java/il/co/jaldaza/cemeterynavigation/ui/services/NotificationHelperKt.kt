/*
 * Posts a notification under the fixed tag "notifyGlobally" with an id taken from
 * StaticNotificationHelper, so successive posts do not replace one another.
 */
package il.co.jaldaza.cemeterynavigation.ui.services

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationManagerCompat

fun Context.notifyGlobally(notification: Notification) {
    val managerCompat = NotificationManagerCompat.from(this)
    managerCompat.notify( "notifyGlobally", StaticNotificationHelper.nextNotificationId(), notification)
}
