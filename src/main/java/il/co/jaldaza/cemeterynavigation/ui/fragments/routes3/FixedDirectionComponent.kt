/*
 * Shows a fixed-direction panel by copying its title and subtitle into two text views. No
 * formatting or image loading is done.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.view.View
import android.widget.TextView

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesInteractionPanel

class FixedDirectionComponent(
    componentView: View,
) {
    /**
     * The views are found once. componentView itself is not stored as a field.
     */
    private val titleView = componentView.findViewById<TextView>(R.id.navScreen_fixedDirection_title)
    private val subtitleView = componentView.findViewById<TextView>(R.id.navScreen_fixedDirection_subtitle)

    fun show(panel: RoutesInteractionPanel.DirectionFixed) {
        show(
            panel.title,
            panel.subtitle,
        )
    }

    private fun show(title: String, subtitle: String) {
        titleView.text = title
        subtitleView.text = subtitle
    }
}
