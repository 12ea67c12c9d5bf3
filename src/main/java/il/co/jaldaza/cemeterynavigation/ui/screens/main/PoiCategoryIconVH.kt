/*
 * Binds one cell of a category icon row: either a category, whose name becomes the image's content
 * description and the cell's tooltip and whose URL is loaded into the image, or a "more" button
 * with fixed label and icon. The constructor is private, so instances come only from the companion
 * creator.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.main

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.TooltipCompat
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.PoiCategory
import il.co.jaldaza.cemeterynavigation.ui.ImageLoader
import il.co.jaldaza.cemeterynavigation.ui.toClickListener
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponent
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator
import il.co.jaldaza.navigation.data.AppURL

class PoiCategoryIconVH private constructor(override val componentView: View) : ViewComponent {
    private val context = componentView.context
    private val image: AppCompatImageView = componentView.findViewById(R.id.poiCategoryIcon_image)

    fun setText(text: String) {
        image.contentDescription = text
        // The tooltip goes on the whole cell view, not just the image, so it shows for the entire
        // cell.
        TooltipCompat.setTooltipText(componentView, text)
    }

    fun setImage(imageUrl: AppURL?) {
        ImageLoader.with(context)
            .load(imageUrl)
            .placeHolder(R.drawable.poi_category_default)
            .into(image)
    }

    fun setOnClick(onClick: (() -> Unit)?) {
        // A null onClick passes null to the view, clearing any listener left from an earlier bind.
        componentView.setOnClickListener(onClick?.toClickListener())
    }

    fun showPoiCategory(item: PoiCategory) {
        setText(item.name)
        setImage(item.imageUrl)
    }

    fun showMoreButton() {
        setText(context.getString(R.string.more))
        // Sets a local drawable directly instead of going through ImageLoader, since this cell has
        // no URL.
        image.setImageResource(R.drawable.ic_more_black_24dp)
    }

    /**
     * The companion is the factory: it delegates to a creator built from this layout and the
     * constructor reference.
     */
    companion object : ViewComponentCreator<PoiCategoryIconVH> by layoutComponentCreator(
        R.layout.view_poi_category_icon,
        ::PoiCategoryIconVH
    )
}
