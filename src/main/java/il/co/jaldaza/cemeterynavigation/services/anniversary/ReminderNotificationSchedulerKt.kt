/*
 * Builds the queue-backed scheduler that ReminderNotificationScheduler delegates to, named
 * "ReminderNotificationScheduler". When no queue is passed, it uses a
 * DeceasedReminderNotificationQueue over the repository. The clock is passed through as given and
 * may be null.
 */
@file:JvmName("ReminderNotificationSchedulerKt")

package il.co.jaldaza.cemeterynavigation.services.anniversary

import il.co.jaldaza.cemeterynavigation.services.favorites.ReminderRepository
import il.co.jaldaza.cemeterynavigation.services.notifications.NotificationQueue
import il.co.jaldaza.cemeterynavigation.services.notifications.NotificationQueueScheduler
import il.co.jaldaza.kmp.time.Clock

internal fun notificationQueueScheduler(
    repository: ReminderRepository,
    clock: Clock?,
    queue: NotificationQueue<DeceasedReminderNotification>?,
): NotificationQueueScheduler<DeceasedReminderNotification> =
    NotificationQueueScheduler(
        "ReminderNotificationScheduler",
        queue ?: DeceasedReminderNotificationQueue(repository),
        clock
    )
