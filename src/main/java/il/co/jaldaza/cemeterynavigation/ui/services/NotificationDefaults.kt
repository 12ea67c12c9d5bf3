/*
 * Holds the small icon and the tap action shared by app notifications; contentIntent wraps an
 * OpenMainEvent in a PendingIntent for the given context.
 */
package il.co.jaldaza.cemeterynavigation.ui.services

import android.app.PendingIntent
import android.content.Context
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.externalEvent.OpenMainEvent
import il.co.jaldaza.cemeterynavigation.externalEvent.makePendingIntent

object NotificationDefaults {
    val smallIcon = R.mipmap.ic_launcher_foreground

    fun contentIntent(context: Context): PendingIntent =
        makePendingIntent(context, OpenMainEvent())
}
