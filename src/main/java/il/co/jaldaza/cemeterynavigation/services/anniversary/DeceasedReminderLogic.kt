package il.co.jaldaza.cemeterynavigation.services.anniversary

import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.services.notifications.NotificationQueue
import il.co.jaldaza.kmp.time.LocalDateTime
import il.co.jaldaza.kmp.time.atTime

/**
 * Logic for the DeceasedReminder domain object.
 *
 * @param daysBefore The days before an event day on which a notification is scheduled, at local time 08:00.
 * Must not be empty, and every value must lie within -177..177.
 */
class DeceasedReminderLogic(
    daysBefore: Collection<Int> = buildSet {
        /**
         * Default offsets 20, 17, 14, 11, 8, 5, 2 days before, then 1 and 0.
         */
        addAll((20 downTo 2).step(3))
        add(1)
        add(0)
    },
) {

    // Sorted descending so each event's notifications come out in time order.
    private val daysBeforeToNotify = daysBefore
        .sortedDescending()
        .toIntArray()
        .also { days ->
            require(days.isNotEmpty()) { "daysBefore must not be empty." }
            require(days.max() <= 177 && days.min() >= -177) { "daysBefore are out of range (177): $daysBefore" }
        }

    // One scheduling per configured day offset, relative to the event day
    private fun getSchedulings(
        eventDay: DeceasedEventDay,
    ): List<NotificationQueue.Scheduling<DeceasedReminderNotification>> {
        return buildList {
            daysBeforeToNotify.forEach { daysBefore ->
                add(
                    NotificationQueue.Scheduling(
                        time = eventDay.date
                            .minusDays(daysBefore)
                            .atTime(h = 8, m = 0)
                        ,
                        notification = eventDay.notification.copy(inDays = daysBefore)
                    )
                )
            }
        }
    }

    /**
     * Get the notifications that should be scheduled after the given time for the deceased.
     */
    fun getSchedulings(
        deceased: ShortenedDeceased,
        afterTime: LocalDateTime
    ): Sequence<NotificationQueue.Scheduling<DeceasedReminderNotification>>
    {
        // scheduling by the anniversary day
        val notificationDays = sequence {
            // The anniversary day is no earlier than afterTime
            var fromDate = afterTime.toLocalDate()

            while (true) {
                // Each pass starts the day after the previous event, so the same day is never
                // yielded twice; the sequence stops only when no event is found.
                val currentEventDay = getFirstEventDay(deceased, fromDate) ?: break

                // Lazy and possibly endless: callers must bound how many items they take.
                yield(currentEventDay)

                fromDate = currentEventDay.date.plusDays(1)
            }
        }

        // scheduling by the notification date, ignoring past notifications
        return sequence {
            // Scheduling times at or before afterTime are dropped, so offsets reaching back before
            // afterTime never appear.
            notificationDays.forEach { eventDay ->
                getSchedulings(eventDay).forEach { scheduling ->
                    if (scheduling.time > afterTime) {
                        yield(scheduling)
                    }
                }
            }
        }
    }
}
