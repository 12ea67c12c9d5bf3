package il.co.jaldaza.cemeterynavigation.services.anniversary

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.cemeterynavigation.services.favorites.ReminderRepository
import il.co.jaldaza.cemeterynavigation.services.notifications.NotificationQueue
import il.co.jaldaza.cemeterynavigation.services.notifications.NotificationScheduler
import il.co.jaldaza.kmp.time.Clock

/**
 * A scheduler to get a minumal reminder time to schedule minimal notifications for the whole
 * list.
 */
class ReminderNotificationScheduler(
    repository: ReminderRepository,
    clock: Clock? = null,
    queue: NotificationQueue<DeceasedReminderNotification>? = null,
) : NotificationScheduler<DeceasedReminderNotification> by notificationQueueScheduler(repository, clock, queue) {

    /**
     * Lookup key for fetching this scheduler from ServiceLocator.
     */
    companion object : ServiceLocator.Key<ReminderNotificationScheduler>
}
