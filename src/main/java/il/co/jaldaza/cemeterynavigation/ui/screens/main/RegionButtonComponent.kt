/*
 * Wires a region button: a tap opens the region chooser, and show fills the label and icon from
 * the given region, or shows a hint when there is none.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.main

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.serviceArea.DisplayRegion
import il.co.jaldaza.cemeterynavigation.ui.ImageLoader
import il.co.jaldaza.cemeterynavigation.ui.openFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.regionChoose.RegionChooseFragment

class RegionButtonComponent(rootView: View) {
    private val context: Context = rootView.context
    private val imageLoader = ImageLoader.with(context)
    private val regionButton_text: TextView = rootView.findViewById(R.id.regionButton_text)
    private val regionButton_image: ImageView = rootView.findViewById(R.id.regionButton_image)

    init {
        rootView.setOnClickListener { openFragment(RegionChooseFragment()) }
    }

    fun show(region: DisplayRegion?) {
        regionButton_text.text = region?.name
        // The hint is cleared for a real region so it does not linger once the text is set.
        regionButton_text.hint = if (region == null) context.getString(R.string.region_button_hint) else null
        // The image load runs even for a null region, with a null URL.
        imageLoader.load(region?.iconUrl).into(regionButton_image)
    }

}
