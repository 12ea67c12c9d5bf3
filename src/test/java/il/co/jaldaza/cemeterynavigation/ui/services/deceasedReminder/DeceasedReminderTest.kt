/*
 * Drives the favorites reminder from scheduling to the notification tap, with time moved by hand.
 * at() turns a local time in the default zone into epoch millis. SystemClock.setCurrentTimeMillis
 * sets the clock, and the shadow AlarmManager's alarm is fired by the test. Storing a favorite
 * with a reminder must schedule the first alarm. Firing it must post exactly one notification and
 * schedule the next alarm. The notification's content intent must open the deceased's details
 * screen.
 */
package il.co.jaldaza.cemeterynavigation.ui.services.deceasedReminder

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.os.SystemClock
import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.favorites.DeceasedReminder
import il.co.jaldaza.cemeterynavigation.services.favorites.FavoritesRepository
import il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite.testDeceased
import il.co.jaldaza.cemeterynavigation.ui.DemoData
import il.co.jaldaza.cemeterynavigation.ui.idle
import il.co.jaldaza.cemeterynavigation.ui.startNext
import il.co.jaldaza.cemeterynavigation.ui.waitFor
import il.co.jaldaza.kmp.reactive.onMain
import il.co.jaldaza.kmp.time.Clock
import il.co.jaldaza.kmp.time.LocalDateTime
import il.co.jaldaza.kmp.time.instantAtZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app's clock (kmp.time, on System.currentTimeMillis) runs on Android's clock as Robolectric keeps it, so time can pass. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["il.co.jaldaza.kmp.time"])
class DeceasedReminderTest {
    companion object {
        @JvmField @ClassRule val demo = DemoData()
    }

    /**
     * Minutes are always zero and the zone is the default one, so the values compare equal to
     * alarm times computed in that zone.
     */
    private fun at(month: Int, day: Int, hour: Int) =
        LocalDateTime.of(2021, month, day, hour, 0).instantAtZone(Clock.systemDefaultZone().zone).toEpochMilli()

    @Test
    fun aDueReminderIsNotifiedWithItsTextsAndItsTapOpensTheDeceased() {
        val app = RuntimeEnvironment.getApplication()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // The clock is set before storing, so the schedule is computed from this moment and not
        // from real time.
        SystemClock.setCurrentTimeMillis(at(1, 1, 0))
        // Buried on 14 Adar 5780 (2020-03-10): the first anniversary is 2021-02-26, reminded 10, 7, 4, 1 and 0 days before.
        // (The store keeps this copy of deceased 3; its details screen loads it from the demo data.)
        onMain { inject(FavoritesRepository).setFavoriteWithReminder(testDeceased("3"), DeceasedReminder(daysBefore = 10, daysFrequency = 3), null) }
        // Polled with waitFor because the alarm need not be set when the call returns. With
        // daysBefore 10 the first alarm falls at hour 8, ten days before the anniversary.
        assertTrue(waitFor { alarms.peekNextScheduledAlarm()?.triggerAtMs == at(2, 16, 8) })

        SystemClock.setCurrentTimeMillis(at(2, 16, 8))
        // The clock is moved to the alarm's time before firing, so this reminder counts as due.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertTrue(waitFor { notifications.allNotifications.isNotEmpty() })
        val shown = notifications.allNotifications.single()
        // The text gives years since burial and days left, here 1 year and 10 days, the first step
        // of the 3-day frequency.
        assertEquals(listOf("Anniversary of First3 Last3", "1 years, in 10 days"),
            listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT).map { shown.extras.getCharSequence(it).toString() })
        // Only what is due is shown; the alarm moves on to the next reminder, 7 days before.
        assertTrue(waitFor { alarms.peekNextScheduledAlarm()?.triggerAtMs == at(2, 19, 8) })

        // Sending the content intent queues the details activity, which startNext then builds.
        shown.contentIntent.send()
        idle(500)
        val details = startNext()!!
        idle()
        assertTrue(details.requireViewById<TextView>(R.id.placeDetails_deceased_name).text.contains("יעקב"))
    }
}
