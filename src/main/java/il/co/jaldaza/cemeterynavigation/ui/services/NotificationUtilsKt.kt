/*
 * Applies the shared notification look to a builder: small icon, a large icon decoded from the
 * same resource, the default notification sound, and a tap intent that opens the main screen.
 */
package il.co.jaldaza.cemeterynavigation.ui.services

import android.graphics.BitmapFactory
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import il.co.jaldaza.cemeterynavigation.R

/**
 * The same resource as NotificationDefaults.smallIcon, for callers that set the icon directly.
 */
val NOTIFICATIONS_SMALL_ICON_DEFAULT = R.mipmap.ic_launcher_foreground

fun NotificationCompat.Builder.setJaldazaDefaults(): NotificationCompat.Builder =
	setSmallIcon(NotificationDefaults.smallIcon)
		.setContentIntent(NotificationDefaults.contentIntent(mContext))
		.setLargeIcon(
			BitmapFactory.decodeResource(
				mContext.resources,
				NotificationDefaults.smallIcon
			)
		)
		.setSound(
			RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
		)
		.setContentIntent(NotificationDefaults.contentIntent(mContext))
