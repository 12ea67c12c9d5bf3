/*
 * Exercises the broadcast-event screens against the demo data: opening an event as receiver or as
 * transmitter, creating one from the list with validation, editing, sharing, and a stream start
 * that fails. openEvent routes to an event id and returns the started activity, and submit presses
 * the first menu item of the create form's toolbar. Every step that starts an activity is followed
 * by startNext to get that activity. idle is called with a larger argument where the screen needs
 * longer to load.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent

import android.Manifest
import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventId
import il.co.jaldaza.cemeterynavigation.services.routing.BroadcastEventRouting
import il.co.jaldaza.cemeterynavigation.ui.DemoData
import il.co.jaldaza.cemeterynavigation.ui.idle
import il.co.jaldaza.cemeterynavigation.ui.openFragment
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import il.co.jaldaza.cemeterynavigation.ui.screens.broadcastUpdate.BroadcastEditEventFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.main.BroadcastEventListFragment
import il.co.jaldaza.cemeterynavigation.ui.startNext
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.views.CenteredToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import strings.MsgIds

@RunWith(RobolectricTestRunner::class)
class BroadcastsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Returns the started activity after idle(5000), which gives the event fragment time to load
     * and choose its child fragment. startNext()!! fails the test if the routing started nothing.
     */
    private fun openEvent(id: String): FragmentActivity {
        openRoutingWith(app, BroadcastEventRouting(EventId(id)))
        return startNext()!!.also { idle(5000) }
    }

    private fun FragmentActivity.fragments() = supportFragmentManager.fragments

    /**
     * The create form's send action is taken to be the toolbar menu's first item. It is triggered
     * by its id through performIdentifierAction, and idle then lets validation or the next screen
     * run.
     */
    private fun FragmentActivity.submit() {
        val toolbar = findViewById<CenteredToolbar>(R.id.bc_createEvent_toolbar)!!
        toolbar.menu.performIdentifierAction(toolbar.menu.getItem(0).itemId, 0)
        idle()
    }

    @Test
    fun anotherUsersWaitingEventOpensAsReceiverWithItsDetails() {
        // the fourth seeded demo event: user_2's, for חיים שמחה, not yet live
        val activity = openEvent("4")
        val event = activity.fragments().filterIsInstance<BroadcastEventFragment>().single()
        // For another user's event, the event fragment holds exactly one child, the receiver
        // fragment.
        assertTrue(event.childFragmentManager.fragments.single() is ReceiverEventFragment)
        val shown = texts(activity.window.decorView)
        assertTrue(shown.toString(), shown.any { it.contains("חיים") })
    }

    @Test
    fun theUsersOwnEventOpensAsTransmitterWaitingForItsTime() {
        // the fifth seeded demo event is the user's own, not yet live
        val activity = openEvent("5")
        val event = activity.fragments().filterIsInstance<BroadcastEventFragment>().single()
        // Only the first child is checked for the user's own event, so other children may follow
        // it.
        assertTrue(event.childFragmentManager.fragments.first() is TransmitterEventFragment)
        val waiting = activity.findViewById<TextView>(R.id.bcEvent_transmitter_timeText)!!
        // isShown requires the view and all its ancestors to be visible, so a hidden waiting panel
        // fails even when its text is set.
        assertTrue(waiting.isShown && waiting.text.isNotBlank())
    }

    @Test
    fun anEventIsCreatedFromTheListOnlyOnceItsRequiredFieldsAreFilled() {
        // Camera and microphone are declared present on the shadow package manager before the
        // create form opens.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true)
        // the list opened on its own: MainFragment's section is process-wide, so a main screen an earlier
        // test left running in this JVM would open the list too, with its own (earlier) app
        openFragment(BroadcastEventListFragment())
        val main = startNext()!!
        idle()
        // the list: the user's own events under their title, then the others
        val listed = texts(main.window.decorView)
        // The list must show both the owned-events title string and the seeded event title;
        // containsAll ignores their order.
        assertTrue(listed.toString(), listed.containsAll(listOf(app.getString(R.string.broadcast_list_title_owned), "הלווייה")))
        main.findViewById<View>(R.id.bcEventList_create)!!.performClick()
        val create = startNext()!!
        idle()
        // Submitting the empty form must raise the validation failure dialog, whose title is
        // compared with the resource string.
        create.submit()
        assertEquals(app.getString(R.string.broadcast_create_validation_failure_title),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())

        create.findViewById<EditText>(R.id.bcCreateEvent_title)!!.setText("אזכרה")
        // Tapping the time field opens a TimePickerDialog. Calling updateTime(14, 30) and then
        // pressing its positive button must set the field, which the assertion below expects to
        // read 14:30.
        create.findViewById<View>(R.id.bcCreateEvent_time)!!.performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(14, 30) }
            .getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("14:30", create.findViewById<TextView>(R.id.bcCreateEvent_time)!!.text.toString())
        // With title and time filled, the second submit must start the event screen and finish the
        // create activity. idle(3000) gives the new screen time to load.
        create.submit()
        val event = startNext()!!
        idle(3000)
        assertTrue(create.isFinishing)
        val shown = texts(event.window.decorView)
        assertTrue(shown.toString(), shown.contains("אזכרה"))
    }

    @Test
    fun theEditFormOpensFilledWithTheEvent() {
        val activity = openEvent("5")
        activity.findViewById<View>(R.id.bcEvent_bottom_edit)!!.performClick()
        val edit = startNext()!!
        idle(3000)
        assertTrue(edit.fragments().single() is BroadcastEditEventFragment)
        // The edit form must be prefilled with event 5's title, first name and last name, in that
        // order.
        assertEquals(listOf("הלווייה", "יוסי", "כהן"),
            listOf(R.id.bcCreateEvent_title, R.id.bcCreateEvent_firstName, R.id.bcCreateEvent_lastName)
                .map { edit.findViewById<EditText>(it)!!.text.toString() })
    }

    @Test
    fun sharingAnEventOffersItsTextToTheChooser() {
        // Registers an activity that handles plain-text ACTION_SEND before the share button is
        // pressed.
        val sharer = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "chat"; name = "Share" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), sharer)
        val activity = openEvent("5")
        activity.findViewById<View>(R.id.bcEvent_bottom_share)!!.performClick()
        idle(500)
        // The chooser may be started from the application or from the activity, so both shadows
        // are checked. The shared intent is the chooser's EXTRA_INTENT, and its text must end with
        // the event path and id 5.
        val chooser = shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/bcevent/5"))
    }

    @Test
    fun aStartedBroadcastWhoseStreamCannotConnectShowsTheFailureWithRetry() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val activity = openEvent("5")
        val surface = activity.findViewById<RtmpCameraView>(R.id.bcEvent_transmitter_surface)!!
        // Robolectric creates no real surface, so the fake holder's callbacks are told that the
        // surface exists before Start is pressed.
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        activity.findViewById<Button>(R.id.bcEvent_transmitter_buttonStart)!!.performClick()
        // idle(5000) leaves time for the connection attempt to fail. The message title must then
        // equal the localized streaming-failure text from MsgIds, and the retry button must be
        // visible.
        idle(5000)
        assertEquals(app.texts().getString(MsgIds.broadcast_et_streaming_failed),
            activity.findViewById<TextView>(R.id.bcEvent_transmitter_streamingMessage_title)!!.text.toString())
        assertTrue(activity.findViewById<Button>(R.id.bcEvent_transmitter_streamingMessage_retryButton)!!.isShown)
    }

    companion object {
        @JvmField @ClassRule val demo = DemoData()
    }
}
