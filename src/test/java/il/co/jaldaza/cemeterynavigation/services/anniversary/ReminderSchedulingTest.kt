/*
 * Checks when reminder notifications fall due. A stored favourite with a reminder ten days ahead,
 * repeating every three days, makes ReminderNotificationScheduler publish a next show time, and
 * popping at that time yields exactly one notification. After the first year, the event moves from
 * the burial day to the Hebrew date of death. nextShowTime can lag behind changes to the store and
 * the clock, so awaitValue polls it rather than reading it once. A last case checks local-time
 * conversion at the end of summer time.
 */
package il.co.jaldaza.cemeterynavigation.services.anniversary

import il.co.jaldaza.cemeterynavigation.services.favorites.DeceasedReminder
import il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite.testDatabase
import il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite.testDeceased
import il.co.jaldaza.kmp.reactive.onMain
import il.co.jaldaza.kmp.time.Instant
import il.co.jaldaza.kmp.time.LocalDateTime
import il.co.jaldaza.kmp.time.TestClock
import il.co.jaldaza.kmp.time.ZoneId
import il.co.jaldaza.kmp.time.instantAtZone
import il.co.jaldaza.kmp.time.localAtZone
import kotlinx.coroutines.delay
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReminderSchedulingTest {

    // Died and buried on 14 Adar 5780 (2020-03-10).
    private val deceased = testDeceased("purim")
    /**
     * daysBefore = 10 starts reminding ten days ahead of the event, and daysFrequency = 3 places
     * the next reminder three days after the previous one.
     */
    private val reminder = DeceasedReminder(daysBefore = 10, daysFrequency = 3)

    /**
     * Polls every 10 ms for up to 5 seconds of wall time, and fails with the last value read if
     * the expected value never appears.
     */
    private suspend fun <T> awaitValue(expected: T, read: () -> T) {
        val end = System.currentTimeMillis() + 5_000
        while (read() != expected) {
            check(System.currentTimeMillis() < end) { "still ${read()}, expected $expected" }
            delay(10)
        }
    }

    @Test
    fun inTheFirstYearTheStoredReminderLeadsUpToTheBurialAnniversary() = onMain {
        val clock = TestClock()
        // The test clock starts at local midnight, in its own zone, on a day before the first
        // anniversary.
        clock.millis = LocalDateTime.of(2021, 1, 1, 0, 0).instantAtZone(clock.zone).toEpochMilli()
        val store = testDatabase(clock)
        store.setFavoriteWithReminder(deceased, reminder, null)
        // The scheduler is built after the reminder is stored, and reads the store and the clock
        // passed in here.
        val scheduler = ReminderNotificationScheduler(store, clock)

        // 14 Adar 5781 is 2021-02-26; the first reminder is 10 days before, at 08:00.
        val first = LocalDateTime.of(2021, 2, 16, 8, 0).instantAtZone(clock.zone)
        awaitValue(first) { scheduler.nextShowTime.currentValue() }
        // Moving the clock to the show time makes that notification due.
        clock.millis = first.toEpochMilli()
        val shown = scheduler.popNotificationsToShow().single()
        // Ten days before the burial-day event, counted as the first year.
        assertEquals(listOf(deceased.id, 10, DeceasedEvent.BurialDay, 1), listOf(shown.deceased.id, shown.inDays, shown.event, shown.yearCount))
        // A second pop at the same time returns nothing, because popping consumes the
        // notifications that are due.
        assertEquals(emptyList<Any>(), scheduler.popNotificationsToShow())
        // The next show time moves on by daysFrequency, from ten days before to seven days before,
        // again at 08:00.
        awaitValue(LocalDateTime.of(2021, 2, 19, 8, 0).instantAtZone(clock.zone)) { scheduler.nextShowTime.currentValue() }
    }

    @Test
    fun afterTheFirstYearTheNextMemorialDayIsTheHebrewDateOfDeath() {
        // 14 Adar 5782 falls in Adar I of that leap year: 2022-02-15.
        val next = reminder.getLogic().getSchedulings(deceased, LocalDateTime.of(2021, 3, 1, 0, 0)).first()
        // Ten days before that anniversary, at 08:00.
        assertEquals(LocalDateTime.of(2022, 2, 5, 8, 0), next.time)
        // yearCount 2 marks the second anniversary, which now uses the deceased-day event.
        assertEquals(listOf(10, DeceasedEvent.DeceasedDay, 2), next.notification.run { listOf(inDays, event, yearCount) })
    }

    @Test
    fun anInstantRightAfterSummerTimeEndsReadsAsWinterTime() {
        // Israel left summer time at 2023-10-28T23:00Z (02:00 local back to 01:00).
        @Suppress("DEPRECATION")
        val local = Instant.parse("2023-10-28T23:30:00Z").localAtZone(ZoneId.of("Asia/Jerusalem"))
        assertEquals(LocalDateTime.of(2023, 10, 29, 1, 30), local)
    }
}
