package il.co.jaldaza.cemeterynavigation.ui.services.navigation

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import il.co.jaldaza.cemeterynavigation.appCoroutineScope
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.OutsideFloor
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.navigation2.NavigationService
import il.co.jaldaza.cemeterynavigation.services.routes.AskNavigationParams
import il.co.jaldaza.cemeterynavigation.services.routes.ComputeQueryProgress
import il.co.jaldaza.cemeterynavigation.services.routes.RoutesCalculatorService
import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.TravelMode
import kotlinx.coroutines.async
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * J11: starting a route in the app starts NavigationUIService in the foreground, whose notification
 * then names the destination; stopping the route stops the service.
 */
@RunWith(RobolectricTestRunner::class)
class LiveNavigationTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun runUntil(what: String, done: () -> Boolean) {
        var waited = 0
        while (!done()) {
            assertTrue("no $what", waited++ < 800)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    @Test
    fun aStartedRouteRunsTheForegroundServiceAndItsNotification() {
        val routes = inject(RoutesCalculatorService)
        val navigation = inject(NavigationService)
        val destination = DeceasedId("5").toPlaceReference()
        val asked = appCoroutineScope.async {
            val query = DestinationQuery(routes.getMapId(destination)!!, TravelMode.Drive, destination)
            routes.askNavigationDetailedRoute(AskNavigationParams(query, onProgress = {
                if (it is ComputeQueryProgress.SelectingFloor) it.select(OutsideFloor)
            }))!!
        }
        runUntil("route") { asked.isCompleted }
        navigation.startNavigation(asked.getCompleted().travelData)
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(app).nextStartedService
        assertEquals(NavigationUIService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(NavigationUIService::class.java, started).create().startCommand(0, 1).get()
        assertEquals("Navigating", shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))

        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        runUntil("destination in the notification") {
            manager.getNotification(31435)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.startsWith("Navigating to ") == true
        }

        navigation.stopNavigation()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(NavigationUIService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    companion object {
        @BeforeClass @JvmStatic fun demo() {
            System.setProperty("demo", "true")
            System.setProperty("location", "Maklef")
        }

        @AfterClass @JvmStatic fun clear() {
            System.clearProperty("demo")
            System.clearProperty("location")
        }
    }
}
