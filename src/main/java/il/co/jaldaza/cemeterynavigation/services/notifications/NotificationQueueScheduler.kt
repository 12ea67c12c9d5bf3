/*
 * Adapts a NotificationQueue into a NotificationScheduler. The queue's next scheduling time, a
 * LocalDateTime, is mapped to an Instant using the clock's zone. Popping asks the queue for
 * everything due at the current clock time and repeats until a pass returns nothing.
 */
package il.co.jaldaza.cemeterynavigation.services.notifications

import il.co.jaldaza.cemeterynavigation.utils.clock.systemClock
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.time.Clock
import il.co.jaldaza.kmp.time.Instant
import il.co.jaldaza.kmp.time.LocalDateTime
import il.co.jaldaza.kmp.time.instantAtZone

class NotificationQueueScheduler<T>(
	tag: String? = null,
	private val queue: NotificationQueue<T>,
	clock: Clock?
) : NotificationScheduler<T> {
	override val tag: String = tag ?: toString()
	
	private val clock: Clock = clock ?: systemClock
	
	override val nextShowTime: LiveData<Instant?> =
		queue.earlierSchedulingTimeLive.map {
			it?.instantAtZone(this.clock.zone)
		}
	
	override suspend fun popNotificationsToShow(): List<T> {
		val list = ArrayList<T>()
		// Keep popping until a pass finds nothing left to show
		@WallTime
		do {
			// The clock is re-read on each pass, so schedulings that become due while earlier ones
			// were being popped are also collected.
			val now = LocalDateTime.now(clock)
			val ready = popNotificationsToShow(now)
			list.addAll(ready)
		} while (ready.isNotEmpty())
		return list
	}
	
	private suspend fun popNotificationsToShow(time: LocalDateTime): List<T> {
		return queue.popPastSchedulings(time).map {
			it.notification
		}
	}
}
