/*
 * Shows one floor as a button in a list. show sets the label from the app texts for that floor and
 * sends clicks to the caller's callback. Instances are built through the companion, which passes
 * layoutComponentCreator the listitem_floor_button layout and the private constructor.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.view.View
import android.widget.Button
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.Floor
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

internal class FloorButtonListitem private constructor(private val componentView: View) {
    private val buttonView = componentView.findViewById<Button>(R.id.listitemFloorButton_button)
    private val context = componentView.context
    private val texts = context.texts()

    /**
     * Each call replaces the click listener, so a reused row fires only the latest callback.
     */
    fun show(floor: Floor, onSelect: () -> Unit) {
        buttonView.text = texts.floorName(floor)
        buttonView.setOnClickListener { onSelect() }
    }

    companion object : ViewComponentCreator<FloorButtonListitem> by layoutComponentCreator(
        R.layout.listitem_floor_button,
        ::FloorButtonListitem
    )
}
