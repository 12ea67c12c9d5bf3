/*
 * Fills one secondary-region list row, showing either a region's name or the shared "all regions"
 * string, and calls onSelect when the row is tapped anywhere.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.regionChoose

import android.content.Context
import android.view.View
import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.serviceArea.Region
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

class SubRegionComponent(rootView: View) {
	private val text: TextView = rootView.findViewById(R.id.secondaryRegion_text)
	private val context = rootView.context

	init {
		rootView.setOnClickListener {onSelect()}
	}

	/**
	 * Must be set before the first tap, because the click listener from init reads it only when
	 * the row is clicked and throws if it is still unset.
	 */
	lateinit var onSelect: () -> Unit

	fun show(region: Region.SecondaryRegion) {
		text.text = region.name
	}

	fun showAll() {
		text.text = context.getString(R.string.region_choose_all)
	}

	companion object : ViewComponentCreator<SubRegionComponent> by layoutComponentCreator(R.layout.listitem_secondary_region, ::SubRegionComponent)
}
