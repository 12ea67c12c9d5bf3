/*
 * Binds one list row holding a text label and an icon that may be clickable. The companion turns
 * the listitem_poi_category layout into a creator, and forItem adapts that creator so each
 * PoiCategory is shown through show with its name and image URL. The same instance can be shown
 * again, so show resets the image and the click listener on every call.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.PoiCategory
import il.co.jaldaza.cemeterynavigation.ui.ImageLoader
import il.co.jaldaza.cemeterynavigation.ui.toClickListener
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponent
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator
import il.co.jaldaza.navigation.data.AppURL

class PoiCategoryVH private constructor(override val componentView: View) :
    ViewComponent {
    companion object {
        fun creator(): ViewComponentCreator<PoiCategoryVH> =
            layoutComponentCreator(R.layout.listitem_poi_category) { PoiCategoryVH(it) }
        /**
         * A null onClick gives rows with no click listener; otherwise each row passes its own
         * category back to the callback.
         */
        fun forItem(onClick: ((PoiCategory) -> Unit)?): ItemComponentCreator<PoiCategory> =
            creator().forItem<PoiCategoryVH, PoiCategory> { poiCategory ->
                show(
                    text = poiCategory.name,
                    imageUrl = poiCategory.imageUrl,
                    onClick = if (onClick != null) {
                        { onClick(poiCategory) }
                    } else null
                )
            }
    }

    private val imageLoader = ImageLoader.with(componentView.context)

    private val icon: ImageView = componentView.findViewById(R.id.poiCategoryListitem_iconImage)
    private val text: TextView = componentView.findViewById(R.id.poiCategoryListitem_text)
    fun show(
        text: String,
        imageUrl: AppURL? = null,
        @DrawableRes
        imageRes: Int = 0,
        imageVisible: Boolean = true,
        onClick: (() -> Unit)? = null
    ) {
        this.text.text = text
        if (imageVisible) {
            val loader =
                if (imageUrl == null && imageRes != 0)
                    imageLoader.load(imageRes) else
                    imageLoader.load(imageUrl)
            loader
                .noPlaceHolder()
                .default(R.drawable.poi_category_default)
                .into(icon)
        } else {
            // Clears the icon so a reused view does not keep an image from an earlier call.
            icon.setImageDrawable(null)
        }
        // Passing null when onClick is absent replaces any listener set by an earlier show call.
        componentView.setOnClickListener(onClick?.toClickListener())
    }


}
