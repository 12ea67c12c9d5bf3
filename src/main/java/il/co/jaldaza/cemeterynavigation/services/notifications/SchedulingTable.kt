/*
 * Declares storage for schedulings: a live earlier scheduling time, reading all schedulings, and
 * marking given notifications as notified at a given time.
 */
package il.co.jaldaza.cemeterynavigation.services.notifications

import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.time.LocalDateTime

interface SchedulingTable<T> {
	fun getEarlierSchedulingTimeLive(): LiveData<LocalDateTime?>
	suspend fun getSchedulings(): Collection<NotificationQueue.Scheduling<out T>>
	suspend fun setAsNotified(
		notifications: Collection<T>,
		@WallTime time: LocalDateTime
	)
}
