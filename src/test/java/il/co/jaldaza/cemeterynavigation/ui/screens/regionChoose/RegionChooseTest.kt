package il.co.jaldaza.cemeterynavigation.ui.screens.regionChoose

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.routing.MainRouting
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId
import il.co.jaldaza.cemeterynavigation.services.serviceArea.ServiceRegionManager
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * J14: the main screen's region button opens the region list from the demo data source; choosing a
 * region stores it and the main screen shows it.
 */
@RunWith(RobolectricTestRunner::class)
class RegionChooseTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aChosenRegionIsStoredAndShownOnMain() {
        openRoutingWith(app, MainRouting(null))
        val main = startNext()
        main.requireViewById<View>(R.id.main_toolbar_region_button).performClick()
        val choose = startNext()

        val texts = texts(choose.requireViewById<View>(R.id.regionChoose_regions))
        assertTrue(texts.toString(), texts.containsAll(listOf("ישראל", "usa")))
        val usa = find(choose.requireViewById<View>(R.id.regionChoose_regions), "usa")
        generateSequence(usa) { it.parent as? View }.first { it.id == R.id.mainRegion_titleClickArea }.performClick()
        idle()

        assertEquals(RegionId("us"), inject(ServiceRegionManager).activeRegionId.currentValue())
        assertTrue(choose.isFinishing)
        assertEquals("usa", main.requireViewById<TextView>(R.id.regionButton_text).text.toString())
    }

    private fun startNext(): Activity {
        idle()
        return il.co.jaldaza.cemeterynavigation.ui.startNext()!!.also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun find(view: View, text: String): View =
        generateSequence(listOf(view)) { level -> level.flatMap { (it as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null } }
            .flatten().first { it is TextView && it.text.toString() == text }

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
