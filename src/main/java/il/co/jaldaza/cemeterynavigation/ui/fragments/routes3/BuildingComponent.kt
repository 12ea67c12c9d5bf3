/*
 * Shows a building's title and subtitle with two optional buttons, arrive and exit. Each button is
 * shown only when a callback is given for it. The four views are looked up once, when the
 * component is built.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.view.View
import android.widget.Button
import android.widget.TextView

import il.co.jaldaza.cemeterynavigation.R

class BuildingComponent(
    private val componentView: View,
) {
    private val arriveView = componentView.findViewById<Button>(R.id.navScreen_building_arrive)
    private val exitView = componentView.findViewById<Button>(R.id.navScreen_building_exit)
    private val textView = componentView.findViewById<TextView>(R.id.navScreen_building_text)
    private val text2View = componentView.findViewById<TextView>(R.id.navScreen_building_text2)

    fun show(title: String, subtitle: String, onArriveClick: (()->Unit)?, onExitClick: (()->Unit)?) {

        setClickListenerOrGone(arriveView, onArriveClick)
        setClickListenerOrGone(exitView, onExitClick)

        textView.text = title
        text2View.text = subtitle
    }

    /**
     * This serves both buttons. A null action hides the button and clears its listener, so a
     * hidden button keeps no earlier action. A non-null action shows the button and runs the
     * action on each click.
     */
    private fun setClickListenerOrGone(view: Button, onArriveClick: (() -> Unit)?) {
        onArriveClick.let { action ->
            if (action != null) {
                view.visibility = View.VISIBLE
                view.setOnClickListener { action() }
            } else {
                view.visibility = View.GONE
                view.setOnClickListener(null)
            }
        }
    }
}
