package il.co.jaldaza.cemeterynavigation.ui.services.geofence

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.CircularGeoArea
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.externalEvent.makePendingIntent
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.geofence.CemeteryGeofenceService
import il.co.jaldaza.cemeterynavigation.services.geofence.OnEnterCemeteryGeofenceEvent
import il.co.jaldaza.cemeterynavigation.ui.activities.RoutesActivity
import il.co.jaldaza.cemeterynavigation.ui.formatMessage
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.TravelMode
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CemeteryGeofenceTest {
    companion object {
        @BeforeClass @JvmStatic fun demo() { System.setProperty("demo", "true") }
        @AfterClass @JvmStatic fun clear() { System.clearProperty("demo") }
    }

    @Test
    fun enteringTheCemeteryShowsItsNotificationAndATapOpensRoutes() {
        val app = RuntimeEnvironment.getApplication()
        val place = DeceasedId("1").toPlaceReference()
        val query = DestinationQuery(MapId(1), TravelMode.Walk, place)
        inject(CemeteryGeofenceService).setEnterCemeteryGeofence(CircularGeoArea(NavLocation(31.79, 35.18), 100.0), query)

        // What Play Services fires on entry: the pending intent the service registered with the fence.
        makePendingIntent(app, OnEnterCemeteryGeofenceEvent(query)).send()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val end = System.currentTimeMillis() + 5_000
        while (notifications.allNotifications.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        val name = app.texts().placeName(runBlocking { inject(DataRepo).getPlace(place) })
        val shown = notifications.allNotifications.single()
        assertEquals(
            app.getString(R.string.message_enter_cemetery_title_you_in_cemetery) to app.getString(R.string.message_enter_cemetery).formatMessage(name),
            shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString() to shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString(),
        )
        shown.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RoutesActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
