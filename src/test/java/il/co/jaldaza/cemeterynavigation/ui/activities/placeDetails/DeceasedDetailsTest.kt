/*
 * Tests the deceased details screen for demo deceased 3. The first test drives the whole flow
 * through AppDriver: signed out, through the sign-in screen, storing a favorite, setting a
 * reminder, and the reminder dialog closing when the activity is recreated. The others start the
 * screen with openScreen and check the header for a nameless user, the share chooser, the image
 * dialog, the services page and the header's sign-in link.
 */
package il.co.jaldaza.cemeterynavigation.ui.activities.placeDetails

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedDetailsRouting
import il.co.jaldaza.cemeterynavigation.ui.AppDriver
import il.co.jaldaza.cemeterynavigation.ui.DemoData
import il.co.jaldaza.cemeterynavigation.ui.fragment
import il.co.jaldaza.cemeterynavigation.ui.idle
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import il.co.jaldaza.cemeterynavigation.ui.openScreen
import il.co.jaldaza.cemeterynavigation.ui.screens.placeDetails.ReminderDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.sighIn.SighIn
import il.co.jaldaza.cemeterynavigation.ui.startNext
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedDetails.DeceasedDetailsViewModel
import il.co.jaldaza.cemeterynavigation.ui.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class DeceasedDetailsTest {
    companion object {
        @JvmField @ClassRule val demo = DemoData()
    }

    @Test
    fun showsTheDeceasedAndSignedInThroughTheSignInScreenStoresTheFavoriteAndSetsAReminder() {
        val driver = AppDriver()
        // Queues the screen's start; driver.run launches it.
        openRoutingWith(driver.app, DeceasedDetailsRouting(DeceasedId("3")))
        driver.run()
        val activity = driver.top()
        // fragment() searches only top-level fragments, so the details fragment must be added
        // directly to the activity.
        val details = (activity as FragmentActivity).fragment<DeceasedDetailsFragment>()
        assertTrue(activity.requireViewById<TextView>(R.id.placeDetails_deceased_name).text.contains("יעקב"))
        for (id in listOf(R.id.deceasedDetails_navigateButton, R.id.placeDetails_buttonPrayers, R.id.placeDetails_buttonServices,
                R.id.placeDetails_buttonUpdate, R.id.placeDetails_MemorialPage))
            assertTrue(activity.requireViewById<android.view.View>(id).isShown)

        // Signed out, the favorite toggle asks to sign in first; its "Sign in" opens the sign-in screen.
        val menu = activity.requireViewById<androidx.appcompat.widget.Toolbar>(R.id.deceasedDetails_toolbar).menu
        // performIdentifierAction runs the menu item's action, as a tap on the toolbar item would.
        menu.performIdentifierAction(R.id.action_favorite, 0)
        assertEquals(activity.getString(R.string.no_sign), shadowTitle())
        // The sign-in prompt's positive button; run then launches the sign-in screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.run()
        // tap finds the button by its text in the new top activity, then runs the looper for 2 s.
        driver.tap("Sign in with Google")
        // Read from the details activity, which is the top again once the sign-in screen has
        // finished.
        assertEquals("Google user", activity.requireViewById<TextView>(R.id.displayName).text.toString())

        // The view model is reached through the getter reflection finds as getVm, made accessible
        // first.
        val vm = details.javaClass.getDeclaredMethod("getVm").apply { isAccessible = true }.invoke(details) as DeceasedDetailsViewModel
        menu.performIdentifierAction(R.id.action_favorite, 0)
        // waitFor gives the favorite time to be stored off the main thread.
        assertTrue(waitFor { vm.isFavoriteLive.currentValue() })

        // The reminder dialog, for the deceased's next anniversary.
        menu.performIdentifierAction(R.id.action_reminder, 0)
        // 500 ms lets the dialog fragment show before tap looks for its button.
        driver.run(500)
        driver.tap("Activate")
        assertTrue(waitFor { vm.reminderLive.currentValue() != null })

        // Recreated while the reminder dialog shows (e.g. on rotation), the dialog, which can't get its deceased back, closes.
        menu.performIdentifierAction(R.id.action_reminder, 0)
        driver.run(500)
        // recreate destroys and rebuilds the activity along with its fragments.
        activity.recreate()
        driver.run()
        // fragments() walks the rebuilt top activity, nested fragments included.
        assertTrue(driver.fragments().none { it is ReminderDialogFragment })
    }

    @Test
    fun aSignedInUserWithoutPhotoOrNameGetsAnEmptyInitialInTheHeader() {
        // Sets the user before the screen opens; the next test's TestApplication signs out again.
        FirebaseAuth.getInstance().updateCurrentUser(object : FirebaseUser() {
            override fun getUid() = "nameless"
            override fun getEmail(): String? = null
            override fun getPhotoUrl(): Uri? = null
            // An empty name, not a null one, is the case under test.
            override fun getDisplayName() = ""
        })
        val activity = openScreen(DeceasedDetailsRouting(DeceasedId("3")))
        idle()
        assertTrue(activity.requireViewById<View>(R.id.profile_text).isShown)
        // With no name there is no initial, yet the text view still shows.
        assertEquals("", activity.requireViewById<TextView>(R.id.profile_text).text.toString())
    }

    @Test
    fun sharesTheDeceasedOpensItsImageAndServicesAndSignInFromTheSignedOutHeader() {
        val activity = openScreen(DeceasedDetailsRouting(DeceasedId("3")))
        idle()
        val details = activity.fragment<DeceasedDetailsFragment>()

        // Signed out: the header offers sign-in, with no popup arrow.
        assertEquals(activity.getString(R.string.sign_in), activity.requireViewById<TextView>(R.id.displayName).text.toString())
        assertFalse(activity.requireViewById<View>(R.id.popup_arrow).isShown)

        // Share: a chooser over a text/plain SEND carrying the deceased's card and its share link.
        val app = RuntimeEnvironment.getApplication()
        // Makes a text/plain SEND resolve to one activity, so sharing goes ahead.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "share.app"; name = "share.app.Main" }
        })
        activity.requireViewById<androidx.appcompat.widget.Toolbar>(R.id.deceasedDetails_toolbar).menu.performIdentifierAction(R.id.action_share, 0)
        idle(500)
        // The started intent is the chooser wrapping the SEND, not the SEND itself.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text starts with the subject and includes the deceased's name.
        assertTrue(text, text.startsWith(send.getStringExtra(Intent.EXTRA_SUBJECT)!!) && text.contains("יעקב"))
        // Its last line is the share link, ending with the deceased's path.
        assertTrue(text, text.lines().last().endsWith("deceased/3"))

        // The deceased's image opens the image dialog; the services button, the services page.
        activity.requireViewById<View>(R.id.deceasedDetails_toolbarImage).performClick()
        activity.requireViewById<View>(R.id.placeDetails_buttonServices).performClick()
        idle(500)
        // Both open as child fragments of the details fragment, which is where the test looks for
        // them.
        assertTrue(details.childFragmentManager.fragments.any { it is ImageDialogFragment })
        val services = details.childFragmentManager.fragments.filterIsInstance<DeceasedServicesFragment>().first()
        val web = services.requireView().findViewById<android.webkit.WebView>(R.id.deceasedServices_webView)
        // Only the URL's prefix is checked, and it carries the deceased's id.
        assertTrue(shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.startsWith("https://services.example/deceased/services/3/"))

        // Signed out, tapping the header's "Sign in" opens sign-in.
        activity.requireViewById<View>(R.id.displayName).performClick()
        idle(500)
        // startNext builds the sign-in activity the header click queued.
        assertTrue(startNext()!!.supportFragmentManager.fragments.any { it is SighIn })
    }

    /**
     * The title of the most recent alert dialog, or null when it has none.
     */
    private fun shadowTitle(): String? {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        return org.robolectric.Shadows.shadowOf(dialog).title?.toString()
    }
}
