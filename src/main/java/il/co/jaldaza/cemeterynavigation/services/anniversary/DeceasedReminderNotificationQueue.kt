/*
 * Turns the reminders stored in a ReminderRepository into a NotificationQueue by implementing
 * SchedulingTable and wrapping it with asNotificationQueue. For each reminder state, the
 * reminder's logic is given the deceased and the last notified time, and only the first scheduling
 * it yields is kept. The full list and the live earliest time are both computed from that same
 * per-reminder sequence. Marking notifications writes the time back per deceased id, and the logic
 * receives that value as lastNotifiedTime the next time it runs.
 */
package il.co.jaldaza.cemeterynavigation.services.anniversary

import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.services.favorites.DeceasedReminder
import il.co.jaldaza.cemeterynavigation.services.favorites.Favorite
import il.co.jaldaza.cemeterynavigation.services.favorites.ReminderRepository
import il.co.jaldaza.cemeterynavigation.services.favorites.ReminderRepository.ReminderState
import il.co.jaldaza.cemeterynavigation.services.notifications.NotificationQueue
import il.co.jaldaza.cemeterynavigation.services.notifications.NotificationQueue.Scheduling
import il.co.jaldaza.cemeterynavigation.services.notifications.SchedulingTable
import il.co.jaldaza.cemeterynavigation.services.notifications.asNotificationQueue
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.time.LocalDateTime

fun DeceasedReminderNotificationQueue(repo: ReminderRepository): NotificationQueue<DeceasedReminderNotification> =
    DeceasedSchedulingTable(repo).asNotificationQueue()


private class DeceasedSchedulingTable(private val repo: ReminderRepository) : SchedulingTable<DeceasedReminderNotification> {
    override suspend fun getSchedulings(): List<NotificationQueue.Scheduling<DeceasedReminderNotification>> {
        val reminders = repo.getReminders()

        // Each reminder contributes at most one scheduling, so this list's size never exceeds the
        // number of reminder states.
        return earlierSchedulings(reminders).toList()
    }

    override suspend fun setAsNotified(
        notifications: Collection<DeceasedReminderNotification>, time: LocalDateTime,
    ) {
        for (notification in notifications) {
            val id = notification.deceased.id
            // Keyed by deceased id, so two notifications for the same deceased just write the same
            // time twice.
            repo.setLastNotifiedTime(id, time)
        }
    }

    override fun getEarlierSchedulingTimeLive(): LiveData<LocalDateTime?> =
        repo.getRemindersLive().map {
            // Yields null when no reminder produces a scheduling, including when the repository is
            // empty.
            earlierScheduling(it)?.time
        }

    private fun earlierScheduling(reminders: List<ReminderState>):
            Scheduling<DeceasedReminderNotification>? =
        earlierSchedulings(reminders).minByOrNull { it.time }

    /**
     * @return A Sequence of the earliest Scheduling
     * for each [DeceasedReminder] in [reminders].
     */
    private fun earlierSchedulings(
        reminders: List<ReminderState>,
    ): Sequence<Scheduling<DeceasedReminderNotification>> =
        sequence {
            for (state: ReminderState in reminders) {
                // Favorites without a reminder are skipped here, while a reminder on a
                // non-deceased entity throws instead.
                val (deceased, reminder) = state.favorite.getDeceasedAndReminder() ?: continue

                val scheduling =
                    reminder.getLogic().getSchedulings(deceased, state.lastNotifiedTime).firstOrNull()

                if (scheduling != null) yield(scheduling)
            }
        }
}

/**
 * Returns null when there is no reminder, and throws a RuntimeException when a reminder is
 * attached to an entity that is not a ShortenedDeceased.
 */
internal fun Favorite.getDeceasedAndReminder(): Pair<ShortenedDeceased, DeceasedReminder>? {
    val reminder = reminder ?: return null
    val deceased = entity as? ShortenedDeceased ?: throw RuntimeException(
        "Favorite with reminder should have entity of Deceased."
    )
    return Pair(deceased, reminder)
}
