/*
 * Builds a demo queue and scheduler over a fixed in-memory list of four schedulings, timed
 * relative to construction. Two are already overdue, at two days and one day before construction,
 * and two fall due 40 and 60 seconds after it, for deceased ids 1 to 4. Marking notifications
 * removes the matching entries and then posts the new earliest time to a live value, which becomes
 * null once the list is empty. ExampleNotificationScheduler pairs this queue with the system
 * clock.
 */
package il.co.jaldaza.cemeterynavigation.services.anniversary

import il.co.jaldaza.cemeterynavigation.services.datasource.maklefimpl.MaklefRemoteDataSource
import il.co.jaldaza.cemeterynavigation.services.notifications.NotificationQueue
import il.co.jaldaza.cemeterynavigation.services.notifications.NotificationQueue.Scheduling
import il.co.jaldaza.cemeterynavigation.services.notifications.NotificationQueueScheduler
import il.co.jaldaza.cemeterynavigation.services.notifications.NotificationScheduler
import il.co.jaldaza.cemeterynavigation.services.notifications.SchedulingTable
import il.co.jaldaza.cemeterynavigation.services.notifications.asNotificationQueue
import il.co.jaldaza.cemeterynavigation.utils.clock.systemClock
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.postValue
import il.co.jaldaza.kmp.time.LocalDateTime
import il.co.jaldaza.kmp.time.days
import il.co.jaldaza.kmp.time.seconds

import java.util.NoSuchElementException

fun ExampleNotificationQueue(): NotificationQueue<DeceasedReminderNotification> =
    ExampleSchedulingTable().asNotificationQueue()

private class ExampleSchedulingTable : SchedulingTable<DeceasedReminderNotification> {

    // Captured once, and every scheduling offset below is relative to it.
    private val initTime = LocalDateTime.now()

    private val schedulings = arrayListOf(
        Scheduling(initTime - 2.days, notification(1)),
        Scheduling(initTime - 1.days, notification(2)),
        Scheduling(initTime + 40.seconds, notification(3)),
        Scheduling(initTime + 60.seconds, notification(4)),
    )

    init {
        println("schedulings")
        println("initTime $initTime")
        schedulings.forEach { scheduling ->
            println("$scheduling")
        }
    }

    // Throws if the data source has no deceased for i, which makes constructing the table fail.
    private fun notification(i: Int): DeceasedReminderNotification =
        DeceasedReminderNotification(
            deceased =
            MaklefRemoteDataSource.getDeceased(i)
                ?: throw NoSuchElementException("no deceased $i"),
            inDays = 1,
            event = DeceasedEvent.BurialDay,
            yearCount = 3,
        )

    override suspend fun getSchedulings(): List<Scheduling<DeceasedReminderNotification>> {
        // Returns the backing mutable list itself, so later removals also show up in any list
        // obtained earlier.
        return schedulings
    }

    override suspend fun setAsNotified(
        notifications: Collection<DeceasedReminderNotification>,
        time: LocalDateTime,
    ) {
        val ids = notifications.map { it.deceased.id }
        // Matches by deceased id, so every scheduling for a notified deceased is removed, not just
        // one.
        schedulings.removeAll { scheduling: Scheduling<DeceasedReminderNotification> ->
            ids.any { id ->
                id == scheduling.notification.deceased.id
            }
        }
        updateEarlierTime()
    }

    private fun updateEarlierTime() {
        // Initially the minimum is initTime minus 2 days, and after deceased 1 and 2 are notified
        // it becomes initTime plus 40 seconds.
        earlierSchedulingTimeLive.postValue(schedulings.asSequence().map { it.time }.minOrNull())
    }

    private val earlierSchedulingTimeLive = MutableLiveData<LocalDateTime?>(null)

    // Kotlin runs initializers in declaration order, so this block must follow the field above;
    // calling updateEarlierTime from the first init block would find the field not yet set.
    init {
        updateEarlierTime()
    }

    override fun getEarlierSchedulingTimeLive(): LiveData<LocalDateTime?> = earlierSchedulingTimeLive
}

fun ExampleNotificationScheduler(): NotificationScheduler<DeceasedReminderNotification> =
    NotificationQueueScheduler(queue = ExampleNotificationQueue(), clock = systemClock)
