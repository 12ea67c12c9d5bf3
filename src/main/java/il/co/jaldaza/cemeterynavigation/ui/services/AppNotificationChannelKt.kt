/*
 * Creates the app's notification channels on demand and hands out builders bound to them.
 * newNotificationBuilder calls registerNotificationChannels before creating any builder, so the
 * channel it names has been requested first on Android O and later. A process-wide AtomicBoolean
 * limits registration to one pass per process. Both the channel importance and the builder
 * priority come from isImportant, so only CemeteryArea is high and the other three are low.
 */
package il.co.jaldaza.cemeterynavigation.ui.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import il.co.jaldaza.cemeterynavigation.R
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Maps each constant to a localized title, which is the channel name users see in system settings.
 */
private fun AppNotificationChannel.getName(context: Context): String =
	context.getString(
		when (this) {
			AppNotificationChannel.General -> R.string.title_notification_channel_general
			AppNotificationChannel.ActiveNavigation -> R.string.title_notification_channel_active_navigation
			AppNotificationChannel.Reminders -> R.string.title_notification_channel_reminders
			AppNotificationChannel.CemeteryArea -> R.string.title_notification_channel_cemetery_area
		}
	)

/**
 * Drives IMPORTANCE_HIGH for the channel and PRIORITY_HIGH for the builder, which pre-O devices
 * use instead of channels.
 */
private val AppNotificationChannel.isImportant: Boolean
	get() = (this == AppNotificationChannel.CemeteryArea)

/**
 * The constant name is the channel id, so renaming a constant makes the system see a different
 * channel.
 */
private val AppNotificationChannel.id: String get() = this.name

/**
 * Shared by all callers in the process and never reset, so channels are created at most once per
 * process.
 */
private val registered = AtomicBoolean(false)

fun Context.newNotificationBuilder(channel: AppNotificationChannel): NotificationCompat.Builder {
	registerNotificationChannels(this)

	return NotificationCompat.Builder(this, channel.id)
		.setPriority(if (channel.isImportant) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_LOW)
}

private fun registerNotificationChannels(context: Context) {
	// Channels exist only from API 26. Older devices return here without touching the flag.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
	// getAndSet lets exactly one caller, even across threads, pass; every later caller returns at
	// once.
	if (registered.getAndSet(true)) return

	val notificationManager =
		context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

	// Registers every constant, so adding one to the enum creates its channel with no other
	// change.
	for (channel in enumValues<AppNotificationChannel>()) {
		val importance =
			if (channel.isImportant) NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_LOW
		notificationManager.createNotificationChannel(
			NotificationChannel(channel.id, channel.getName(context), importance)
		)
	}
}
