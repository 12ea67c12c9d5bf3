package il.co.jaldaza.cemeterynavigation.ui.fragments.deceasedResults

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.DeceasedSearchQuery
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedResultsRouting
import il.co.jaldaza.cemeterynavigation.ui.activities.placeDetails.DeceasedDetailsFragment
import il.co.jaldaza.cemeterynavigation.ui.idle
import il.co.jaldaza.cemeterynavigation.ui.openScreen
import il.co.jaldaza.cemeterynavigation.ui.startNext
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeceasedResultsTest {
    companion object {
        @BeforeClass @JvmStatic fun demo() { System.setProperty("demo", "true") }
        @AfterClass @JvmStatic fun clear() { System.clearProperty("demo") }
    }

    @Test
    fun showsTheMatchingDemoDeceasedOpensTheChosenOneAndNoneForNoMatch() {
        val activity = openScreen(DeceasedResultsRouting(DeceasedSearchQuery(lastName = "כהן", regionId = null)))
        idle()
        val list = activity.requireViewById<RecyclerView>(R.id.deceasedResults_list)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("1 results found", activity.requireViewById<TextView>(R.id.deceasedResults_listTitle).text.toString())
        val row = list.getChildAt(0)
        assertTrue(row.requireViewById<TextView>(R.id.deceased_textName).text.contains("משה"))

        row.performClick()
        idle()
        assertTrue(startNext()!!.supportFragmentManager.fragments.any { it is DeceasedDetailsFragment })

        // A search with no results shows none.
        val none = openScreen(DeceasedResultsRouting(DeceasedSearchQuery(lastName = "nobody", regionId = null)))
        idle()
        assertEquals(0, none.requireViewById<RecyclerView>(R.id.deceasedResults_list).adapter!!.itemCount)
        assertEquals("0 results found", none.requireViewById<TextView>(R.id.deceasedResults_listTitle).text.toString())
    }
}
