/*
 * Fills a list with floors labelled by texts::floorLabel and reports the first tapped floor to the
 * caller's callback.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import android.view.View
import android.widget.ListView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.Floor
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

class LoadingFloorsComponent(
    private val componentView: View
) {
    companion object: ViewComponentCreator<LoadingFloorsComponent> by layoutComponentCreator(
        R.layout.component_loading_floors,
        ::LoadingFloorsComponent
    )

    private val context = componentView.context
    private val texts = context.texts()

    private val loadingFloors_list =
        componentView.findViewById<ListView>(R.id.loadingFloors_list)

    fun show(floors: List<Floor>, selectFloor: (Floor) -> Unit) {
        // Rows follow the order of floors, so the click position i indexes floors directly.
        loadingFloors_list.adapter = ToStringArrayAdapter(
            context, floors, texts::floorLabel
        )
        // The flag is local to each show call, so selectFloor fires at most once per call. A
        // double tap selects only the first floor, while calling show again re-arms it.
        var responded = false
        loadingFloors_list.setOnItemClickListener { _, _, i, _ ->
            if (!responded) {
                selectFloor(floors[i])
                responded = true
            }
        }
    }
}
