/*
 * Shows a direction-progress panel in three views. The panel text becomes the title, and its
 * distance is formatted into the subtitle by texts. Its icon is converted to a URL and loaded into
 * the image view.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.ImageLoader
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.toURL
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesInteractionPanel

import java.net.URL

class DirectionComponent(
    private val componentView: View,
) {
    private val iconView = componentView.findViewById<ImageView>(R.id.navigation_directionIcon)
    private val titleView = componentView.findViewById<AppCompatTextView>(R.id.navigation_directionTitle)
    private val subtitleView = componentView.findViewById<TextView>(R.id.navigation_directionSubtitle)
    private val context: Context = componentView.context
    private val texts = context.texts()

    fun show(panel: RoutesInteractionPanel.DirectionProgress) {
        // Both a null icon and a failed conversion to a URL produce null here, so a bad icon value
        // never throws out of show.
        show(
            panel.text,
            texts.interactionPanelInXMeters(panel.distance),
            runCatching { panel.icon?.toURL() }.getOrNull()
        )
    }

    private fun show(title: String, subtitle: String, icon: URL?) {
        titleView.text = title
        subtitleView.text = subtitle

        // The image is requested again on every show call, using the same URL or null value that
        // was passed in.
        ImageLoader.with(context)
            .load(icon)
            .into(iconView)
    }
}
