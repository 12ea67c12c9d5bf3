package il.co.jaldaza.cemeterynavigation.ui.services

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * Posts under a fixed tag with a fresh id, so notifications never replace one another.
 */
fun notifyGlobally(context: Context, notification: Notification) {
    val managerCompat = NotificationManagerCompat.from(context)
    managerCompat.notify( "notifyGlobally", StaticNotificationHelper.nextNotificationId(), notification)
}
