/*
 * Lists the given floors as buttons and reports the one that is tapped. Each call to show installs
 * a new ItemAdapter over the list passed in.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.Floor
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem

class RecalcFloorComponent(private val componentView: View) {
    private val floorsView = componentView.findViewById<RecyclerView>(R.id.navScreem_recalcfloor_floors)
    private val context = componentView.context
    fun show(
        floors: List<Floor>,
        onSelect: (Floor) -> Unit
    ) {
        floorsView.adapter = ItemAdapter(FloorButtonListitem.forItem {
            // Inside the inner lambda, it still refers to this row's floor, because the
            // no-argument callback declares no it of its own.
            show(it, onSelect = { onSelect(it) })
        }, floors)
    }
}
