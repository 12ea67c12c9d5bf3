/*
 * Opens the main screen first, then routes from it to the POIs of category 3 and reads the first
 * row of the list: there must be exactly one POI, with its name and a visible distance line.
 * Tapping that row's navigate button must add the drive-or-walk dialog fragment to the POIs
 * activity's own fragment manager.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.pois

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.PoiCategoryId
import il.co.jaldaza.cemeterynavigation.services.routing.MainRouting
import il.co.jaldaza.cemeterynavigation.services.routing.PoisRouting
import il.co.jaldaza.cemeterynavigation.ui.DemoData
import il.co.jaldaza.cemeterynavigation.ui.idle
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import il.co.jaldaza.cemeterynavigation.ui.screens.DriveOrWalkDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.startNext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A POI category opens its POIs in the cemetery the demo position is in, with their distance
 * from it; the navigate button routes to the POI (the drive-or-walk choice first).
 */
@RunWith(RobolectricTestRunner::class)
class PoisTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aCategoryListsItsPoisWithDistanceAndRoutesToOne() {
        // The main screen sets the active region, whose cemeteries the POIs screen offers.
        openRoutingWith(app, MainRouting(null))
        val main = startNext()!!
        idle()
        // The routing uses the started main activity as its context, not the application.
        openRoutingWith(main, PoisRouting(PoiCategoryId(3)))
        val activity = startNext()!!
        idle()

        val list = activity.requireViewById<RecyclerView>(R.id.pois_list_list)
        // getChildAt(0) is the first laid-out row; with one item in the adapter it is the only
        // row.
        val row = list.getChildAt(0)!!
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("נקודת ברזיה", row.requireViewById<TextView>(R.id.listitemPoi_text1).text.toString())
        // isShown is true only when the bottom text and all its ancestors are visible, so a hidden
        // distance line fails the check.
        assertTrue(row.requireViewById<TextView>(R.id.listitemPoi_textBottom).isShown)

        row.requireViewById<View>(R.id.listitemPoi_navigateButton).performClick()
        idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is DriveOrWalkDialogFragment })
    }

    companion object {
        @JvmField @ClassRule val demo = DemoData("Maklef")
    }
}
