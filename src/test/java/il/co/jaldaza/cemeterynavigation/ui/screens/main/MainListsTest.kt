/*
 * Covers the main screen's lists. It checks stored favorites and history entries, the demo
 * funerals list and its text filter, and the POI category picker. It also checks that recreating
 * the activity restores the starting list without pushing it again. open routes to a section, runs
 * the driver, and returns the RecyclerView of the last MainListFragment, so the newest section's
 * list is the one read.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.main

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.favorites.FavoritesRepository
import il.co.jaldaza.cemeterynavigation.services.favorites.HistoryRepository
import il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite.testDeceased
import il.co.jaldaza.cemeterynavigation.services.routing.MainRouting
import il.co.jaldaza.cemeterynavigation.ui.AppDriver
import il.co.jaldaza.cemeterynavigation.ui.DemoData
import il.co.jaldaza.cemeterynavigation.ui.fragments.main.PoiCategoryListFragment
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import il.co.jaldaza.kmp.reactive.onMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainListsTest {
    companion object {
        @JvmField @ClassRule val demo = DemoData()
    }

    /**
     * run(3000) gives the list time to load, and last() picks the most recently added list
     * fragment.
     */
    private fun AppDriver.open(section: MainRouting.Section): RecyclerView {
        openRoutingWith(app, MainRouting(section))
        run(3000)
        return fragments().filterIsInstance<MainListFragment>().last().requireView().findViewById(R.id.main_list)!!
    }

    @Test
    fun listsShowStoredAndDemoEntriesTheFilterNarrowsAndACategoryOpensItsPois() {
        val d = AppDriver()
        // The repositories are written on the main thread through onMain before any screen opens,
        // so the lists can find the entries when they load.
        onMain {
            inject(FavoritesRepository).setFavoriteWithNoReminder(testDeceased("Fav"), null)
            inject(HistoryRepository).addHistory(testDeceased("Hist"))
        }
        openRoutingWith(d.app, MainRouting(null))
        d.run()
        d.open(MainRouting.Section.Favorites)
        // The stored entries are found by substring among all texts the driver sees.
        assertTrue(d.texts().toString(), d.texts().any { "FirstFav" in it })
        d.open(MainRouting.Section.History)
        assertTrue(d.texts().toString(), d.texts().any { "FirstHist" in it })

        val funerals = d.open(MainRouting.Section.Funerals)
        val all = funerals.adapter!!.itemCount
        val name = funerals.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.widget.TextView>(R.id.funeral_textName)
        println("funerals: $all, first: ${name?.text}")
        // Filtering by the first funeral's own name must keep at least one row but fewer than all.
        // For example, 5 rows narrowed to 1 passes, while a list of 1 row fails because all must
        // exceed 1.
        d.fragments().filterIsInstance<MainListFragment>().last().requireView()
            .findViewById<EditText>(R.id.main_listFilterText)!!.setText(name!!.text)
        d.run(1000)
        val narrowed = funerals.adapter!!.itemCount
        assertTrue("$all -> $narrowed", all > 1 && narrowed in 1 until all)

        // openPoiCategorySelection is called directly on the newest MainFragment. Tapping the
        // first category must start an activity whose fragment extra contains Pois.
        d.fragments().filterIsInstance<MainFragment>().last().openPoiCategorySelection()
        d.run(1000)
        val categories = d.fragments().filterIsInstance<PoiCategoryListFragment>().single().requireView()
            .findViewById<RecyclerView>(R.id.poiCategories_list)!!
        assertTrue(categories.adapter!!.itemCount > 0)
        categories.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(d.app).nextStartedActivity
        assertTrue("$started", started?.getStringExtra("fragment").orEmpty().contains("Pois"))
    }

    @Test
    fun theListShownAtStartIsNotStackedASecondTime() {
        val d = AppDriver()
        openRoutingWith(d.app, MainRouting(null))
        d.run()
        d.open(MainRouting.Section.History)
        // Recreated on the list it starts with, that list is restored rather than navigated to again.
        d.top().recreate()
        d.run()
        // The lists fragment is looked up by its container id inside the newest MainFragment, and
        // its child back stack is what must hold zero entries.
        val lists = d.fragments().filterIsInstance<MainFragment>().last().childFragmentManager.findFragmentById(R.id.main_listsFragment)!!
        assertEquals(0, lists.childFragmentManager.backStackEntryCount)
    }
}
