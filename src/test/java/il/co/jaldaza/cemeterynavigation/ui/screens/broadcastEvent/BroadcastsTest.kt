package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventId
import il.co.jaldaza.cemeterynavigation.services.routing.BroadcastEventRouting
import il.co.jaldaza.cemeterynavigation.ui.activities.SimpleFWA
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BroadcastsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun anotherUsersWaitingEventOpensAsReceiverWithItsDetails() {
        // the fourth seeded demo event: user_2's, for חיים שמחה, not yet live
        openRoutingWith(app, BroadcastEventRouting(EventId("4")))
        val activity = Robolectric.buildActivity(SimpleFWA::class.java, shadowOf(app).nextStartedActivity).setup().get()
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        val event = activity.supportFragmentManager.fragments.filterIsInstance<BroadcastEventFragment>().single()
        assertTrue(event.childFragmentManager.fragments.single() is ReceiverEventFragment)
        val shown = texts(activity.window.decorView)
        assertTrue(shown.toString(), shown.any { it.contains("חיים") })
    }

    @Test
    fun theUsersOwnEventOpensAsTransmitterWaitingForItsTime() {
        // the fifth seeded demo event is the user's own, not yet live
        openRoutingWith(app, BroadcastEventRouting(EventId("5")))
        val activity = Robolectric.buildActivity(SimpleFWA::class.java, shadowOf(app).nextStartedActivity).setup().get()
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        val event = activity.supportFragmentManager.fragments.filterIsInstance<BroadcastEventFragment>().single()
        assertTrue(event.childFragmentManager.fragments.first() is TransmitterEventFragment)
        val waiting = activity.findViewById<TextView>(R.id.bcEvent_transmitter_timeText)!!
        assertTrue(waiting.isShown && waiting.text.isNotBlank())
    }

    companion object {
        @BeforeClass @JvmStatic fun demo() { System.setProperty("demo", "true") }
        @AfterClass @JvmStatic fun clear() { System.clearProperty("demo") }
    }
}
