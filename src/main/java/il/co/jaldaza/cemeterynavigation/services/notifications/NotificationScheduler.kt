/*
 * Declares a tagged notification source that exposes its next show time and yields the
 * notifications now due.
 */
package il.co.jaldaza.cemeterynavigation.services.notifications

import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.time.Instant

interface NotificationScheduler<T> {
	val tag: String
	
	val nextShowTime: LiveData<Instant?>
	suspend fun popNotificationsToShow(): Collection<T>
	
}
