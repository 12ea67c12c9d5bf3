package il.co.jaldaza.cemeterynavigation.ui.screens.settings

import android.app.AlertDialog
import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceGroup
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.debugPreferences.DebugPreferences
import il.co.jaldaza.cemeterynavigation.services.routing.PreferencesRouting
import il.co.jaldaza.cemeterynavigation.ui.activities.SimpleFWA
import il.co.jaldaza.cemeterynavigation.ui.openFragment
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
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun started(): SimpleFWA =
        Robolectric.buildActivity(SimpleFWA::class.java, shadowOf(app).nextStartedActivity).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun preferencesShowAndStoreTheDebugSettings() {
        openRoutingWith(app, PreferencesRouting())
        val activity = started()
        val prefs = inject(DebugPreferences)
        assertTrue(activity.findViewById<CheckBox>(R.id.prefMain_demoMode)!!.isChecked)
        activity.findViewById<CheckBox>(R.id.prefMain_mapDebug)!!.performClick()
        assertTrue(prefs.mapDebug.value)
        val location = activity.findViewById<TextView>(R.id.prefMain_locationSource_value)!!
        location.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        shadowOf(dialog).clickOnItem(DebugPreferences.LocationSource.Maklef.ordinal)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DebugPreferences.LocationSource.Maklef, prefs.locationSource.value)
        assertTrue(prefs.demoLocation.value)
        assertEquals("Maklef", location.text.toString())
    }

    @Test
    fun debugPreferenceScreenStoresAndResets() {
        val fragment = PreferenceContentFragment()
        openFragment(fragment)
        val activity = started()
        val shown = activity.supportFragmentManager.fragments.filterIsInstance<PreferenceContentFragment>().single()
        val debug = shown.preferenceScreen.getPreference(0) as PreferenceGroup
        val all = (0 until debug.preferenceCount).map { debug.getPreference(it) }
        val prefs = inject(DebugPreferences)
        val testApi = all.filterIsInstance<CheckBoxPreference>().single { it.title == "Test Api" }
        testApi.performClick()
        assertTrue(prefs.testApi.value)
        all.single { it.title == "<click to reset settings>" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(prefs.testApi.value)
        assertFalse(prefs.demoData.value)
        assertFalse(testApi.isChecked)
    }

    companion object {
        @BeforeClass @JvmStatic fun demo() { System.setProperty("demo", "true") }
        @AfterClass @JvmStatic fun clear() { System.clearProperty("demo") }
    }
}
