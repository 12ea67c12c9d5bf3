/*
 * Binds one drawer menu row. The companion builds a creator that inflates the row layout and wraps
 * it in this holder, and forItem adapts that creator so the list calls show for each
 * DrawerMenuItem. show sets the text and icon and stores the item, which the row's click listener
 * later passes to the shared callback.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.view.View

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.routing.DrawerMenuItem
import il.co.jaldaza.cemeterynavigation.ui.vm.appRouting.imageId
import il.co.jaldaza.cemeterynavigation.ui.vm.appRouting.nameString
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

import kotlinx.android.synthetic.main.listitem_drawer_item.view.*

class DrawerMenuItemVH private constructor(
        private val componentView: View,
        private val onClick: (DrawerMenuItem) -> Unit) {
    // Only show sets this, so a click before the first show would throw on the uninitialized
    // property.
    private lateinit var item: DrawerMenuItem
    private val root = componentView.drawerListitem_root
    private val text = componentView.drawerListitem_text
    private val icon = componentView.drawerListitem_icon

    init {
        root.setOnClickListener { onClick(item) }
    }

    fun show(item: DrawerMenuItem) {
        val context = componentView.context
        val text = context.texts().getString(item.nameString)
        val imageId = item.imageId

        // The image id is a drawable resource name that is looked up at runtime. A null name
        // clears the icon with resource 0.
        imageId
            ?.let { context.resources.getIdentifier(it, "drawable", context.packageName) }
            ?.let { icon.setImageResource(it) }
            ?: run { icon.setImageResource(0) }

        this.text.text = text
        this.item = item
    }

    companion object {
        fun creator(onClick: (DrawerMenuItem) -> Unit): ViewComponentCreator<DrawerMenuItemVH> =
                layoutComponentCreator(R.layout.listitem_drawer_item) { DrawerMenuItemVH(it, onClick) }

        fun forItem(onClick: (DrawerMenuItem) -> Unit): ItemComponentCreator<DrawerMenuItem> =
                creator(onClick).forItem<DrawerMenuItemVH, DrawerMenuItem>(clazz = DrawerMenuItemVH::class.java) { show(it) }
    }
}
