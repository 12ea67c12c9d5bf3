/*
 * Binds one area row in a cemetery search list: an expandable header with the area's name,
 * optional result count and a three-state check icon, above a nested list of cemetery checkboxes.
 * show() must run before any header click, since it sets the lateinit area and open-state object.
 * Clicks don't change selection here; they go to checkArea and checkCemetery, and the new state
 * arrives through a later show() call.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2.forms

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.views.CheckedImageView
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2.SearchUI
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

class GroupedCemeteriesComponent private constructor(
    private val componentView: View
) {
    /**
     * Instances are built only through this companion, which inflates the layout and passes its
     * root view to the private constructor.
     */
    companion object : ViewComponentCreator<GroupedCemeteriesComponent> by layoutComponentCreator(
    R.layout.listitem_grouped_cemeteries_selection,
    ::GroupedCemeteriesComponent
    )

    private val view_cemeteriesContainer = componentView.findViewById<RecyclerView>(R.id.groupedCemeteriesSelection_cemeterisContainter)
    private val view_title = componentView.findViewById<TextView>(R.id.groupedCemeteriesSelection_title)
    private val view_subopen = componentView.findViewById<CheckedImageView>(R.id.groupedCemeteriesSelection_subopen)
    private val view_titleCheckbox = componentView.findViewById<ImageView>(R.id.groupedCemeteriesSelection_titleCheckbox)
    private val view_titleClickArea = componentView.findViewById<View>(R.id.groupedCemeteriesSelection_titleClickArea)

    private lateinit var shownArea: SearchUI.Area

    /**
     * The expanded flag lives in an object stored per area id, so a reused row shows the state of
     * whichever area it is bound to.
     */
    private class GCCViewState() {
        var isOpen = false
    }
    private lateinit var gccState: GCCViewState

    private var isOpen: Boolean
        get() = gccState.isOpen
        set(value) {
            gccState.isOpen = value
        }

    lateinit var checkArea: (SearchUI.Area, Boolean) -> Unit
    lateinit var checkCemetery: (SearchUI.Cemetery, Boolean) -> Unit

    private val cemeteriesAdapter =
        ItemAdapter<SearchUI.Cemetery>(
            layoutComponentCreator(
                R.layout.listitem_cemetery_check
            ).forItem(
                View::class.java
            ) { cem ->
                val checkBox = this as CheckBox
                // For example, name "A" with resultsCount 3 gives "A (3)", and a null count gives
                // just "A".
                checkBox.text = cem.name + cem.resultsCount?.let{" ("+it+")"}.orEmpty()
                // isChecked is set only when it differs, so a checkbox that a click has already
                // toggled is not rewritten.
                if (checkBox.isChecked != cem.isSelected) {
                    checkBox.isChecked = cem.isSelected
                }
                checkBox.setOnClickListener {
                    // This passes the checkbox state after the click's toggle, which is the
                    // selection being requested.
                    checkCemetery(cem, checkBox.isChecked)
                }
            }
        )
    init {
        view_cemeteriesContainer.adapter = cemeteriesAdapter
        view_titleClickArea.setOnClickListener {
            switchIsOpen()
        }
        view_titleCheckbox.setOnClickListener {
            switchAreaCheck()
        }
    }

    private fun setIsOpen(isOpen: Boolean){
        this.isOpen = isOpen
        // GONE, unlike INVISIBLE, makes a closed area take no space.
        view_cemeteriesContainer.visibility = if(isOpen) View.VISIBLE else View.GONE
        view_subopen.isChecked = isOpen
    }

    private fun updateIsOpen() {
        setIsOpen(isOpen)
    }

    private fun switchIsOpen(){
        setIsOpen(!isOpen)
    }

    private fun updateTitleCheckBox() {
        view_titleCheckbox.setImageResource(when(areaSelectionState){
            SearchUI.SelectionState.All -> R.drawable.ic_baseline_check_box_24
            SearchUI.SelectionState.Partial -> R.drawable.ic_baseline_indeterminate_check_box_24
            SearchUI.SelectionState.None -> R.drawable.ic_baseline_check_box_outline_blank_24
        })
    }

    private val areaSelectionState
        get() = shownArea.selection

    private fun switchAreaCheck() {
        // Partial or None asks to select the whole area, and only All asks to clear it.
        val select = areaSelectionState != SearchUI.SelectionState.All
        checkArea(shownArea, select)
    }

    fun show(item: SearchUI.Area) {
        // The open/closed state is kept per area in the shared map so it survives rebinding
        gccState = gccStates.getOrPut(item.id) { GCCViewState() } as GCCViewState
        shownArea = item
        view_title.text = item.name + item.resultsCount?.let { " ($it)"}.orEmpty()
        cemeteriesAdapter.list = item.cemeteries
        updateTitleCheckBox()
        // The stored flag is applied again to visibility and the arrow, since this row may last
        // have shown a different area.
        updateIsOpen()
    }
}
