/*
 * Wraps a SchedulingTable as a NotificationQueue. Popping reads every scheduling, keeps those at
 * or before the given time, marks their notifications as notified at that time and returns them.
 */
package il.co.jaldaza.cemeterynavigation.services.notifications

import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.time.LocalDateTime

fun <T> SchedulingTable<T>.asNotificationQueue() =
	object : NotificationQueue<T> {
		override val earlierSchedulingTimeLive: LiveData<LocalDateTime?>
			get() = this@asNotificationQueue.getEarlierSchedulingTimeLive()
		
		override suspend fun popPastSchedulings(time: LocalDateTime): Collection<NotificationQueue.Scheduling<out T>> {
			val all = getSchedulings()
			val past = all.filter {
				// Equal times count as due: a scheduling at 10:00 is popped when time is 10:00.
				it.time <= time
			}
			setAsNotified(past.map { it.notification }, time)
			return past
		}
		
		override fun toString() = "NotificationQueue of ${this@asNotificationQueue}"
	}
