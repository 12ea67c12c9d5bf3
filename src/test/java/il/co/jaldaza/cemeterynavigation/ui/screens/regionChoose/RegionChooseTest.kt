/*
 * Drives the region choice end to end under Robolectric. Routing opens the main screen, and its
 * region button opens the choosing screen. Tapping a region row is then checked three ways:
 * against ServiceRegionManager's active id, against the chooser's finishing flag, and against the
 * text of the main screen's region button. startNext is called after each step that should open a
 * screen, and its !! fails the test when it returns null. idle follows each step so queued
 * main-thread work runs before views are read.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.regionChoose

import android.view.View
import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.routing.MainRouting
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId
import il.co.jaldaza.cemeterynavigation.services.serviceArea.ServiceRegionManager
import il.co.jaldaza.cemeterynavigation.ui.DemoData
import il.co.jaldaza.cemeterynavigation.ui.find
import il.co.jaldaza.cemeterynavigation.ui.idle
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import il.co.jaldaza.cemeterynavigation.ui.startNext
import il.co.jaldaza.cemeterynavigation.ui.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The main screen's region button opens the region list from the demo data source; choosing a
 * region stores it and the main screen shows it.
 */
@RunWith(RobolectricTestRunner::class)
class RegionChooseTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aChosenRegionIsStoredAndShownOnMain() {
        openRoutingWith(app, MainRouting(null))
        val main = startNext()!!
        idle()
        main.requireViewById<View>(R.id.main_toolbar_region_button).performClick()
        val choose = startNext()!!
        idle()

        val texts = texts(choose.requireViewById<View>(R.id.regionChoose_regions))
        assertTrue(texts.toString(), texts.containsAll(listOf("ישראל", "usa")))
        // find returns the TextView itself, but the click is handled by an ancestor with id
        // mainRegion_titleClickArea. The parent chain is walked up to that ancestor, and first
        // throws if none has that id.
        val usa = find(choose.requireViewById<View>(R.id.regionChoose_regions)) { it is TextView && it.text.toString() == "usa" }
        generateSequence(usa) { it.parent as? View }.first { it.id == R.id.mainRegion_titleClickArea }.performClick()
        idle()

        // The row shows "usa" while the stored id is "us", so this checks the id and not the
        // label.
        assertEquals(RegionId("us"), inject(ServiceRegionManager).activeRegionId.currentValue())
        assertTrue(choose.isFinishing)
        assertEquals("usa", main.requireViewById<TextView>(R.id.regionButton_text).text.toString())
    }

    companion object {
        @JvmField @ClassRule val demo = DemoData("Maklef")
    }
}
