/*
 * Declares a queue of timed notifications that exposes a live next scheduling time and hands out
 * schedulings whose time has passed.
 */
package il.co.jaldaza.cemeterynavigation.services.notifications

import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.time.LocalDateTime

interface NotificationQueue<T> {
	data class Scheduling<T>(
		@WallTime val time: LocalDateTime,
		val notification: T
	)
	
	val earlierSchedulingTimeLive: LiveData<LocalDateTime?>
	
	suspend fun popPastSchedulings(@WallTime time: LocalDateTime): Collection<Scheduling<out T>>
	
}
