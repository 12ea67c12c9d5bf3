/*
 * Drives the SighIn fragment through the sign-in activity with an AppDriver, which runs pending
 * work, reports the top activity and taps by text. The three steps share one driver and one user
 * live value, and they must run in order. Cancelling leaves nobody signed in. A provider sign-in
 * fills the user and closes every screen. Opening SighIn again with that user signed in signs them
 * out.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.sighIn

import com.firebase.ui.auth.SignInActivity
import com.google.firebase.auth.FirebaseAuth
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.signIn.SignInService
import il.co.jaldaza.cemeterynavigation.ui.AppDriver
import il.co.jaldaza.cemeterynavigation.ui.DemoData
import il.co.jaldaza.cemeterynavigation.ui.openFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Test
    fun theSignInScreenSignsInBackLeavesNobodySignedInAndOpeningItAgainSignsOut() {
        val driver = AppDriver()
        val user = inject(SignInService).userLive

        // As the drawer's and the details screen's "Sign in" open it; back on the sign-in screen cancels
        openFragment(SighIn())
        driver.run()
        // The sign-in activity must be on top before back is pressed, or the cancel step would act
        // on another screen.
        assertTrue(driver.top() is SignInActivity)
        driver.top().onBackPressed()
        driver.run()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(user.currentValue())
        driver.top().onBackPressed()

        // A provider signs in: RESULT_OK reaches SighIn, the sign-in service takes the user and the screen closes
        openFragment(SighIn())
        driver.run()
        driver.tap("Sign in with Google")
        // These are the uid and name the demo provider supplies for the Google button.
        assertEquals("google.com:local", user.currentValue()?.uid)
        assertEquals("Google user", user.currentValue()?.name)
        // No activity left means the sign-in activity and SighIn's host both closed after the
        // result.
        assertNull(driver.topOrNull())

        openFragment(SighIn())
        driver.run()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(user.currentValue())
    }

    companion object {
        @JvmField @ClassRule val demo = DemoData()
    }
}
