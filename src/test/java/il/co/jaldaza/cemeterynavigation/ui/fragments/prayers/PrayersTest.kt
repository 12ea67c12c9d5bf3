package il.co.jaldaza.cemeterynavigation.ui.fragments.prayers

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.routing.PrayersRouting
import il.co.jaldaza.cemeterynavigation.ui.activities.SimpleFWA
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PrayersTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(name: String?): SimpleFWA {
        openRoutingWith(app, PrayersRouting(name))
        val activity = Robolectric.buildActivity(SimpleFWA::class.java, shadowOf(app).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun prayersForDeceasedShowTheNameAndLoadItsPrayers() {
        val activity = open("משה")
        assertEquals("משה", activity.findViewById<TextView>(R.id.prayers_prayerText)!!.text.toString())
        val url = shadowOf(activity.findViewById<android.webkit.WebView>(R.id.prayers_content)!!).lastLoadedUrl
        assertTrue(url, url.startsWith("https://contentpages.example/Prayers.html") && url.contains("nosah="))
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun emptyNameAsksForAHebrewNameAndTheDialogSetsIt() {
        val activity = open(null)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.title_put_prayer_name), shadowOf(dialog).title.toString())
        val ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        assertFalse(ok.isEnabled)
        dialog.findViewById<EditText>(R.id.dialogPrayerName_name)!!.setText("Moshe")
        assertFalse(ok.isEnabled)
        dialog.findViewById<EditText>(R.id.dialogPrayerName_name)!!.setText("דוד")
        assertTrue(ok.isEnabled)
        ok.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("דוד", activity.findViewById<TextView>(R.id.prayers_prayerText)!!.text.toString())
    }

    companion object {
        @BeforeClass @JvmStatic fun demo() { System.setProperty("demo", "true") }
        @AfterClass @JvmStatic fun clear() { System.clearProperty("demo") }
    }
}
