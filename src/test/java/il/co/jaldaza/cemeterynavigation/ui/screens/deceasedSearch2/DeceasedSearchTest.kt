/*
 * Fills the deceased search form step by step and checks what the view model and views show. The
 * main button stays disabled until a name is given, and the head count updates for the names
 * typed. The cemetery and year sub-forms open as child fragments and write a summary back into
 * their fields. The final press starts the results screen. The active region is set on the region
 * manager before the screen opens.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedSearchRouting
import il.co.jaldaza.cemeterynavigation.services.serviceArea.DisplayRegion
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId
import il.co.jaldaza.cemeterynavigation.services.serviceArea.ServiceRegionManager
import il.co.jaldaza.cemeterynavigation.ui.DemoData
import il.co.jaldaza.cemeterynavigation.ui.fragment
import il.co.jaldaza.cemeterynavigation.ui.fragments.deceasedResults.DeceasedResultsFragment
import il.co.jaldaza.cemeterynavigation.ui.idle
import il.co.jaldaza.cemeterynavigation.ui.openScreen
import il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2.forms.CemeteryFormFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2.forms.YearFormFragment
import il.co.jaldaza.cemeterynavigation.ui.startNext
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2.SearchUI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeceasedSearchTest {
    companion object {
        @JvmField @ClassRule val demo = DemoData()
    }

    @Test
    fun namesCemeteryAndYearsPreviewTheCountAndSearchOpensResults() {
        inject(ServiceRegionManager).setActiveRegion(DisplayRegion(RegionId("il"), "ישראל", null))
        val activity = openScreen(DeceasedSearchRouting())
        idle()
        val search = activity.fragment<DeceasedSearchFragment>()
        val button = activity.requireViewById<Button>(R.id.deceasedForm_mainButton)
        assertFalse("no name yet, no search", button.isEnabled)

        activity.requireViewById<EditText>(R.id.deceasedForm_main_firstName).setText("משה")
        activity.requireViewById<EditText>(R.id.deceasedForm_main_lastName).setText("כהן")
        activity.requireViewById<EditText>(R.id.deceasedForm_main_fatherName).setText("יוסי")
        idle()
        // After idle, the preview count for the three typed names must read 8 with the demo data.
        assertEquals("8", activity.requireViewById<TextView>(R.id.deceasedSearch2_headResults_count).text.toString())

        activity.requireViewById<TextView>(R.id.deceasedForm_main_cemetery).performClick()
        idle()
        assertTrue(search.childFragmentManager.fragments.any { it is CemeteryFormFragment })
        // The first area is checked directly on the cemeteries model rather than through a tapped
        // row. Pressing the main button while the sub-form is open then closes it and fills the
        // cemetery field.
        val area = search.vm.cemeteriesModel.areas.currentValue().first()
        search.vm.cemeteriesModel.checkArea(area, true)
        idle()
        button.performClick()
        idle()
        assertTrue(activity.requireViewById<TextView>(R.id.deceasedForm_main_cemetery).text.isNotEmpty())

        activity.requireViewById<TextView>(R.id.deceasedForm_main_deceasedYear).performClick()
        idle()
        assertTrue(search.childFragmentManager.fragments.any { it is YearFormFragment })
        // Opening the year form chooses no years: the search is not narrowed by years yet.
        assertNull(search.vm.fieldDeceasedYear.currentValue())
        // selectYears(1990, 2010) sets a range on the year model, and the button press writes it
        // into the year field.
        search.vm.yearModel.selectYears(1990, 2010)
        button.performClick()
        idle()
        assertTrue(activity.requireViewById<TextView>(R.id.deceasedForm_main_deceasedYear).text.isNotEmpty())
        // After the year sub-form closes, the current form is Main again, so the next press runs
        // the search.
        assertEquals(SearchUI.Form.Main, search.vm.currentForm.currentValue())

        assertTrue(button.isEnabled)
        button.performClick()
        idle()
        // The results open in a new activity, taken with startNext, which must host a
        // DeceasedResultsFragment.
        val results = startNext()!!
        assertTrue(results.supportFragmentManager.fragments.any { it is DeceasedResultsFragment })
    }
}
