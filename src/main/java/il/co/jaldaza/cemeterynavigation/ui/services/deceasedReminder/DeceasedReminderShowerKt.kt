/*
 * Turns one DeceasedReminderNotification into a posted notification on the Reminders channel. An
 * inDays of zero selects the "today" title and content strings, and any other value selects the
 * general ones. The title is filled with the deceased's full name, and the content with yearCount
 * and then inDays. Tapping opens the place details of the deceased, and the notification is
 * dismissed on tap. It is posted through notifyGlobally, so every reminder gets its own id.
 */
package il.co.jaldaza.cemeterynavigation.ui.services.deceasedReminder

import android.content.Context
import android.media.RingtoneManager
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.externalEvent.OpenPlaceDetailsEvent
import il.co.jaldaza.cemeterynavigation.externalEvent.makePendingIntent
import il.co.jaldaza.cemeterynavigation.services.anniversary.DeceasedReminderNotification
import il.co.jaldaza.cemeterynavigation.ui.formatMessage
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.services.AppNotificationChannel
import il.co.jaldaza.cemeterynavigation.ui.services.NOTIFICATIONS_SMALL_ICON_DEFAULT
import il.co.jaldaza.cemeterynavigation.ui.services.newNotificationBuilder
import il.co.jaldaza.cemeterynavigation.ui.services.notifyGlobally

fun showDeceasedReminderNotification(context: Context, notification: DeceasedReminderNotification) {
	// For example, inDays 0 picks the today strings, while inDays 3 picks the plain ones, which
	// then receive 3 as the second format argument.
	val isToday = notification.inDays == 0
	val title = context.getString(
		if (isToday) {
			R.string.notificaiton_deceased_reminder_title_today
		} else {
			R.string.notificaiton_deceased_reminder_title
		}
	).formatMessage(context.texts().deceasedFullName(notification.deceased))
	val content = context.getString(
		if (isToday) {
			R.string.notificaiton_deceased_reminder_content_today
		} else {
			R.string.notificaiton_deceased_reminder_content
		}
	).formatMessage(notification.yearCount, notification.inDays)
	// The builder comes from newNotificationBuilder, so the Reminders channel is registered first
	// and the builder gets low priority.
	val ntf = context.newNotificationBuilder(AppNotificationChannel.Reminders)
		.setContentTitle(title)
		.setContentText(content)
		.setAutoCancel(true)
		.setSmallIcon(NOTIFICATIONS_SMALL_ICON_DEFAULT)
		.setLargeIcon(null)
		.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
		.setContentIntent(
			makePendingIntent(
				context,
				OpenPlaceDetailsEvent(notification.deceased.id.toPlaceReference())
			)
		)
		.build()

	// Each call takes a new counter id, so several reminders posted in one batch appear side by
	// side.
	context.notifyGlobally(ntf)
}
