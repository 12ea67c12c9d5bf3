package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent

import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventId
import il.co.jaldaza.cemeterynavigation.services.routing.BroadcastEventRouting
import il.co.jaldaza.cemeterynavigation.ui.DemoData
import il.co.jaldaza.cemeterynavigation.ui.idle
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import il.co.jaldaza.cemeterynavigation.ui.startNext
import il.co.jaldaza.cemeterynavigation.ui.texts
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BroadcastsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun anotherUsersWaitingEventOpensAsReceiverWithItsDetails() {
        // the fourth seeded demo event: user_2's, for חיים שמחה, not yet live
        openRoutingWith(app, BroadcastEventRouting(EventId("4")))
        val activity = startNext()!!
        idle(5000)
        val event = activity.supportFragmentManager.fragments.filterIsInstance<BroadcastEventFragment>().single()
        assertTrue(event.childFragmentManager.fragments.single() is ReceiverEventFragment)
        val shown = texts(activity.window.decorView)
        assertTrue(shown.toString(), shown.any { it.contains("חיים") })
    }

    @Test
    fun theUsersOwnEventOpensAsTransmitterWaitingForItsTime() {
        // the fifth seeded demo event is the user's own, not yet live
        openRoutingWith(app, BroadcastEventRouting(EventId("5")))
        val activity = startNext()!!
        idle(5000)
        val event = activity.supportFragmentManager.fragments.filterIsInstance<BroadcastEventFragment>().single()
        assertTrue(event.childFragmentManager.fragments.first() is TransmitterEventFragment)
        val waiting = activity.findViewById<TextView>(R.id.bcEvent_transmitter_timeText)!!
        assertTrue(waiting.isShown && waiting.text.isNotBlank())
    }

    companion object {
        @JvmField @ClassRule val demo = DemoData()
    }
}
