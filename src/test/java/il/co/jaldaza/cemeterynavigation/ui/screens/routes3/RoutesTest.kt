package il.co.jaldaza.cemeterynavigation.ui.screens.routes3

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.OutsideFloor
import il.co.jaldaza.cemeterynavigation.services.routing.ExternalNavigationAppRouting
import il.co.jaldaza.cemeterynavigation.services.routing.routingNavigation
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import il.co.jaldaza.navigation.data.TravelMode
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * J10: walking to a demo deceased, the routes screen asks the data source for the route (through
 * the floor choice of the demo building) and shows it with its distance and time; the external
 * navigation app gets the place as a geo link, or the user is told there is none.
 */
@RunWith(RobolectricTestRunner::class)
class RoutesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aRouteIsAskedAndShownWithDistanceAndTime() {
        openRoutingWith(app, routingNavigation(DeceasedId("5").toPlaceReference(), TravelMode.Walk))
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
        idle()
        println("== routes: " + texts(activity.window.decorView))

        activity.findViewById<ListView>(R.id.loadingFloors_list)?.takeIf { it.isShown }?.let { floors ->
            val outside = (0 until floors.adapter.count).first { floors.adapter.getItem(it) == OutsideFloor }
            floors.performItemClick(floors.getChildAt(outside), outside, 0)
            idle()
            println("== routes after floor: " + texts(activity.window.decorView))
        }
        val duration = activity.requireViewById<TextView>(R.id.routeScreen_sheets_firstHeaderText).text.toString()
        val distance = activity.requireViewById<TextView>(R.id.routeScreen_sheets_secondHeaderText).text.toString()
        assertTrue(duration, duration.any(Char::isDigit))
        assertTrue(distance, distance.any(Char::isDigit))
    }

    @Test
    fun theExternalNavigationAppGetsAGeoLinkOrTheUserIsToldThereIsNone() {
        openRoutingWith(app, ExternalNavigationAppRouting(address = "Haifa"))
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("No navigation app found", ShadowToast.getTextOfLatestToast())

        val geo = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=Haifa"))
        shadowOf(app.packageManager).addResolveInfoForIntent(geo, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "maps.app"; name = "maps.app.Main" }
        })
        openRoutingWith(app, ExternalNavigationAppRouting(address = "Haifa"))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(geo.data, started.data)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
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
