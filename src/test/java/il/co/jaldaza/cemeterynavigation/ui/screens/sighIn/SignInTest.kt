package il.co.jaldaza.cemeterynavigation.ui.screens.sighIn

import android.app.Activity
import android.os.Looper
import com.firebase.ui.auth.AuthUI
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.signIn.SignInService
import il.co.jaldaza.cemeterynavigation.ui.activities.SimpleFWA
import il.co.jaldaza.cemeterynavigation.ui.openDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.openFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.settings.PreferenceFragment2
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

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun signedOutUserGetsTheSignInFlowAndStaysSignedOut() {
        openFragment(PreferenceFragment2())
        val activity = Robolectric.buildActivity(SimpleFWA::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val dialog = SighIn()
        openDialogFragment(activity, dialog)
        shadowOf(Looper.getMainLooper()).idle()

        val forResult = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AuthUI.ACTION_SIGN_IN, forResult.intent.action)
        assertTrue(dialog.isAdded)

        shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(inject(SignInService).userLive.currentValue())
        // closed through the activity's back handling
        assertTrue(!dialog.isAdded || activity.isFinishing)
        assertEquals("", dialog.getuser().uid)
    }

    companion object {
        @BeforeClass @JvmStatic fun demo() { System.setProperty("demo", "true") }
        @AfterClass @JvmStatic fun clear() { System.clearProperty("demo") }
    }
}
