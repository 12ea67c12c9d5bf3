/*
 * Schedules and fires deceased-reminder notifications through AlarmManager. init runs its body
 * once: it builds a PendingIntent around ReminderTimeEvent, then observes the scheduler's
 * nextShowTime for the app's lifetime, setting an RTC_WAKEUP alarm for each non-null instant. When
 * the alarm fires, ReminderTimeEvent launches showNotifications on the app coroutine scope. That
 * method asks the scheduler for the due notifications and posts each one. Every alarm uses the
 * same PendingIntent, so a newer time replaces the pending alarm.
 */
package il.co.jaldaza.cemeterynavigation.ui.services.deceasedReminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import il.co.jaldaza.cemeterynavigation.appCoroutineScope
import il.co.jaldaza.cemeterynavigation.externalEvent.ExternalAction
import il.co.jaldaza.cemeterynavigation.externalEvent.makePendingIntent
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.anniversary.DeceasedReminderNotification
import il.co.jaldaza.cemeterynavigation.services.anniversary.ReminderNotificationScheduler
import il.co.jaldaza.cemeterynavigation.services.notifications.NotificationScheduler
import il.co.jaldaza.cemeterynavigation.ui.Application
import il.co.jaldaza.kmp.reactive.Lifetime
import il.co.jaldaza.kmp.time.Instant
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

object ReminderUIService {
	private const val TAG = "ReminderUIService"

	/**
	 * Assigned in init before the observer is registered, so setReminderAlarm always finds it set.
	 */
	private lateinit var reminderPendingIntent: PendingIntent

	private val scheduler: NotificationScheduler<DeceasedReminderNotification> = inject(ReminderNotificationScheduler)

	private val initialized = AtomicBoolean(false)

	internal class ReminderTimeEvent : ExternalAction {
		override operator fun invoke() {
			// The event carries no context, so the application instance is used.
			appCoroutineScope.launch { showNotifications(Application.instance) }
		}
	}

	fun init(context: Context) {
		// Later calls return at once, so only the first context is captured by the intent and the
		// observer.
		if (initialized.getAndSet(true)) return

		// Built once and reused for every alarm, which makes each AlarmManager.set replace the
		// previous alarm.
		reminderPendingIntent = makePendingIntent(context, ReminderTimeEvent())

		// TODO remove the setReminderAlarm trigger?
		scheduler.nextShowTime.observe(Lifetime.forever) { instant ->
			if (instant != null) {
				// A null instant leaves any alarm already set in place.
				context.setReminderAlarm(instant)
			}
		}
	}

	private suspend fun showNotifications(context: Context) {
		// Suspends on the scheduler; an empty result posts nothing.
		val notifications = scheduler.popNotificationsToShow()

		for (n in notifications) {
			showDeceasedReminderNotification(context, n)
		}
	}

	private fun Context.setReminderAlarm(time: Instant) {
		// RTC_WAKEUP takes wall-clock epoch milliseconds and wakes the device. On newer Android
		// versions, set may deliver the alarm later than the exact time.
		val millis = time.toEpochMilli()
		(getSystemService(Context.ALARM_SERVICE) as AlarmManager).set(AlarmManager.RTC_WAKEUP, millis, reminderPendingIntent)
	}
}
