/*
 * Binds one main region as a list row with its name, its icon and a nested list of selectable
 * entries that expands and collapses. Each call to show() fills the row and starts it collapsed.
 * When the region has subregions, the header and the toggle both open or close the nested list.
 * Otherwise a header tap reports the region itself through onSelect. The nested list puts the main
 * region first as the "all" entry, followed by its subregions, and every entry passes its
 * selection to this component's onSelect, which the owner must set before any tap.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.regionChoose

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.serviceArea.Region
import il.co.jaldaza.cemeterynavigation.ui.ImageLoader
import il.co.jaldaza.cemeterynavigation.ui.views.CheckedImageView
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

class MainRegionComponent(rootView: View) {

    private val titleClickArea = rootView.findViewById<View>(R.id.mainRegion_titleClickArea)
    private val text = rootView.findViewById<TextView>(R.id.mainRegion_text)
    private val icon = rootView.findViewById<ImageView>(R.id.mainRegion_icon)
    private val subregions = rootView.findViewById<RecyclerView>(R.id.mainRegion_subregions)
    /**
     * Items are typed Any because the list mixes the main region with its secondary regions. An
     * item of any other type throws when it is bound.
     */
    private val subRegionAdapter = ItemAdapter<Any>(
            SubRegionComponent.forItem { subRegion ->
                when (subRegion) {
                    is Region.SecondaryRegion -> {
                        show(subRegion)
                        // The lambda reads this component's onSelect at tap time, so a handler
                        // assigned after binding still takes effect.
                        onSelect = { this@MainRegionComponent.onSelect(subRegion) }
                    }

                    // The main region itself is listed as the "all" entry
                    is Region.MainRegion -> {
                        showAll()
                        onSelect = { this@MainRegionComponent.onSelect(subRegion) }
                    }

                    else -> throw IllegalArgumentException("Unexpected value $subRegion")
                }
            }
    )
    private val subopen = rootView.findViewById<CheckedImageView>(R.id.mainRegion_subopen)
    private val context = rootView.context

    /**
     * Must be assigned before any tap reaches it, because reading an unassigned lateinit property
     * throws.
     */
    lateinit var onSelect: (Region) -> Unit
    private var subOpenState = false

    init {
        subregions.adapter = subRegionAdapter
        subopen.setOnClickListener { flipSubOpenState() }
    }

    fun show(region: Region.MainRegion) {
        text.text = region.name
        ImageLoader.with(context).load(region.iconUrl).into(icon)
        // Example: a region with two subregions gives three entries, the region itself first
        // (shown as "all") and then the two subregions.
        subRegionAdapter.list = listOf(region) + region.subregions
        val hasSubregions = region.subregions.isNotEmpty()
        subopen.visibility = if (hasSubregions) View.VISIBLE else View.GONE
        // Rows are reused for different regions, so each bind starts collapsed instead of keeping
        // the previous region's state.
        resetSubOpenState()

        // The listener is replaced on every bind so that it captures the current region and its
        // hasSubregions value.
        titleClickArea.setOnClickListener {
            // With no subregions the toggle is hidden, so the header selects the region directly.
            if (hasSubregions) flipSubOpenState()
            else onSelect(region)
        }
    }

    private fun flipSubOpenState() {
        setSubOpenState(!this.subOpenState)
    }

    private fun resetSubOpenState() {
        setSubOpenState(false)
    }

    /**
     * Keeps the flag, the nested list's visibility and the toggle's checked look in step. All
     * state changes pass through here.
     */
    private fun setSubOpenState(subOpenState: Boolean) {
        this.subOpenState = subOpenState
        subregions.visibility = if (subOpenState) View.VISIBLE else View.GONE
        subopen.isChecked = subOpenState
    }

    companion object : ViewComponentCreator<MainRegionComponent> by layoutComponentCreator(
            R.layout.listitem_main_region, ::MainRegionComponent) {

        private val DRAWABLE_CLOSE = R.drawable.ic_navigate_next_black_24dp
        private val DRAWABLE_OPEN = R.drawable.ic_dropdown_arrow
    }
}
