/*
 * Shows cemetery names in a RecyclerView: the companion builds the component from its layout, the
 * constructor attaches a string adapter, and showCemeteries passes each new name list to that
 * adapter.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

class AvailableCemeteriesComponent(private val componentView: View) {
    private val listView = componentView.findViewById(R.id.availableCemeteries_list) as RecyclerView
    /**
     * Each row's view is cast to TextView before its text is set, so the list-item layout's root
     * must be a TextView or binding throws ClassCastException.
     */
    private val adapter = ItemAdapter<String>(
        layoutComponentCreator(R.layout.component_available_cemeteries_listitem)
            .forItem { string -> (this as TextView).text = string })
    init {
        listView.adapter = adapter
    }

    fun showCemeteries(names: List<String>){
        adapter.list = names
    }

    /**
     * Creating the component through the companion pairs the outer layout with this constructor.
     */
    companion object : ViewComponentCreator<AvailableCemeteriesComponent> by layoutComponentCreator (
        R.layout.component_available_cemeteries,
        ::AvailableCemeteriesComponent
    )
}
