/*
 * Turns a provider's reminders into notification schedulings. A live value holds the earliest
 * scheduling time and is recomputed whenever the provider's reminder list changes. Popping
 * collects every scheduling that is already due and records the given time through the provider's
 * setLastNotifiedTime.
 */
package il.co.jaldaza.cemeterynavigation.services.notifications

import il.co.jaldaza.cemeterynavigation.utils.clock.systemClock
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.time.Clock
import il.co.jaldaza.kmp.time.LocalDateTime

/** A [NotificationQueue] implementation with static schedulings (don't change dynamically over time). */
class StaticSchedulingsNotificationQueue<I, T>(
    clock: Clock? = null,
    private val schedulingProvider: SchedulingProvider<I, T>
) : NotificationQueue<T> {
    /**
     * Null when no reminder yields any scheduling.
     */
    private val earlierSchedulingLive = schedulingProvider.remindersLive
        .map { earlierScheduling(it)?.time }

    private val clock = clock ?: systemClock

    override val earlierSchedulingTimeLive: LiveData<LocalDateTime?>
        get() = earlierSchedulingLive

    override suspend fun popPastSchedulings(
        time: LocalDateTime
    ): Collection<NotificationQueue.Scheduling<T>> {
        val timeNow = currentLocalTime()
        // The passed time is stored once per returned scheduling, so a notification with several
        // due schedulings is updated several times.
        return pastSchedulings(schedulingProvider.reminders, timeNow)
            .onEach { schedulingProvider.setLastNotifiedTime(it.notification, time) }
    }

    /**
     * Only the first scheduling of each reminder is compared. For example, first schedulings at
     * 09:00 and 08:30 give 08:30.
     */
    private fun earlierScheduling(
        reminders: List<NotifiedReminder<I>>
    ) = reminders.asSequence()
        .mapNotNull { schedulingProvider.getSchedulings(it).firstOrNull() }
        .minByOrNull { it.time }

    private fun pastSchedulings(
        reminders: List<NotifiedReminder<I>>,
        currentLocalTime: LocalDateTime
    ): Collection<NotificationQueue.Scheduling<T>> {
        // Every scheduling of every reminder is checked, and one at exactly the current time
        // counts as past.
        return reminders.asSequence()
            .flatMap { schedulingProvider.getSchedulings(it) }
            .filter { currentLocalTime >= it.time }
            .toList()
    }

    private fun currentLocalTime() = LocalDateTime.now()

    /**
     * Pairs a reminder object with the time it was last notified.
     */
    data class NotifiedReminder<I>(
        val lastNotifiedTime: LocalDateTime,
        val obj: I
    )

    interface SchedulingProvider<I, T> {
        val reminders: List<NotifiedReminder<I>>
        val remindersLive: LiveData<List<NotifiedReminder<I>>>

        fun getSchedulings(notifiedReminder: NotifiedReminder<I>): Sequence<NotificationQueue.Scheduling<T>>
        fun setLastNotifiedTime(notification: T, time: LocalDateTime)
    }
}
