/*
 * Serves deceased reminders as a notification queue over the reminder repository, with the
 * reminder logic computing each deceased's schedulings from its last notified time.
 * popPastSchedulings gathers every scheduling due by the given time, then stores that time as the
 * last notified time, which later getSchedulings calls receive. earlierSchedulingTimeLive follows
 * the live reminder list and gives the soonest next scheduling time, or null.
 */
package il.co.jaldaza.cemeterynavigation.services.anniversary

import il.co.jaldaza.cemeterynavigation.services.favorites.ReminderRepository
import il.co.jaldaza.cemeterynavigation.services.notifications.NotificationQueue
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.time.LocalDateTime

class ReminderNotificationQueue(private val repo: ReminderRepository, private val reminderLogic: DeceasedReminderLogic = DeceasedReminderLogic()
) : NotificationQueue<DeceasedReminderNotification> {

    /**
     * The due list is fully built before any write, and a deceased with several due schedulings
     * gets one write per scheduling, all with the same time.
     */
    override suspend fun popPastSchedulings(
        time: LocalDateTime
    ): Collection<NotificationQueue.Scheduling<DeceasedReminderNotification>> =
        repo.getReminders().pastSchedulings(time)
            // mark those past schedulings as notified
            .onEach { (_, notification) ->
                repo.setLastNotifiedTime(notification.deceased.id, time)
            }

    /**
     * Mapped once at construction, so every read of the property returns this same LiveData.
     */
    private val earlierSchedulingLive = repo.getRemindersLive().map {
        it.earlierScheduling()?.time
    }

    override val earlierSchedulingTimeLive: LiveData<LocalDateTime?> get() = earlierSchedulingLive

    private fun List<ReminderRepository.ReminderState>.earlierScheduling() =
        earlierSchedulings().minByOrNull { it.time }

    // the next scheduling of each reminder
    private fun List<ReminderRepository.ReminderState>.earlierSchedulings() = sequence {
        for (state in this@earlierSchedulings) {
            // Favorites without a deceased and reminder are skipped, and only each deceased's
            // first scheduling competes for the minimum; an empty list gives null.
            state.favorite.getDeceasedAndReminder()?.let { (deceased, _) ->
                val scheduling = reminderLogic
                    .getSchedulings(deceased, state.lastNotifiedTime)
                    .firstOrNull()

                if (scheduling != null) {
                    yield(scheduling)
                }
            }
        }
    }

    private fun List<ReminderRepository.ReminderState>.pastSchedulings(
            currentLocalTime: LocalDateTime,
    ): Collection<NotificationQueue.Scheduling<DeceasedReminderNotification>> = sequence {
        for (state in this@pastSchedulings) {
            val lastNotifiedTime = state.lastNotifiedTime
            val deceasedAndReminder = state.favorite.getDeceasedAndReminder()
            if (deceasedAndReminder != null) {
                val (deceased, _) = deceasedAndReminder
                // The check is inclusive, so a scheduling exactly at the current time counts as
                // due.
                reminderLogic
                    .getSchedulings(deceased, lastNotifiedTime)
                    .takeWhile { (time, _) ->
                        // stop at the first scheduling that is still in the future
                        time <= currentLocalTime
                    }
                    .forEach { yield(it) }
            }
        }
    }.toList()
}
