/*
 * Binds one distant point of interest to a list row. The companion builds a creator that inflates
 * listitem_poi and wraps the view, and forItem adapts that creator so each bound item goes through
 * show. show fills the name and info, shows the distance if one is known, chooses between the
 * photo and the category icon, and sets the navigate click. The child views are looked up once at
 * construction, so binding the row again reuses them.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.pois

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.ImageLoader
import il.co.jaldaza.cemeterynavigation.ui.isVisibleOrGone
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.screens.spanDigitsLarger
import il.co.jaldaza.cemeterynavigation.ui.vm.pois.PoisUI
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

/**
 * There is one instance per inflated row. A null onClick leaves the navigate button without a
 * listener.
 */
class DistantPoiVH private constructor(
    private val componentView: View,
    private val onClick: ((PoisUI.DistantPoi) -> Unit)?
) {
    companion object {

        fun creator(onClick: ((PoisUI.DistantPoi) -> Unit)?): ViewComponentCreator<DistantPoiVH> =
            layoutComponentCreator(R.layout.listitem_poi) { componentView ->
                DistantPoiVH(componentView, onClick)
            }

        fun forItem(onClick: ((PoisUI.DistantPoi) -> Unit)?): ItemComponentCreator<PoisUI.DistantPoi> =
            creator(onClick).forItem { show(it) }
    }

    private val context = componentView.context
    private val imageLoader = ImageLoader.with(context)
    private val texts = context.texts()

    private val text1: TextView = componentView.findViewById(R.id.listitemPoi_text1)
    private val text2: TextView = componentView.findViewById(R.id.listitemPoi_text2)
    private val textBottom: TextView = componentView.findViewById(R.id.listitemPoi_textBottom)
    private val navigateButton: LinearLayout = componentView.findViewById(R.id.listitemPoi_navigateButton)
    private val picture: ImageView = componentView.findViewById(R.id.listitemPoi_picture)
    private val categoryIcon: AppCompatImageView = componentView.findViewById(R.id.listitemPoi_categoryIcon)

    /**
     * Every view is set on each call, including the image not in use, so a row that is bound again
     * shows nothing from its earlier item.
     */
    fun show(item: PoisUI.DistantPoi) {
        val poi = item.poi

        text1.text = poi.name
        text2.text = poi.info

        val distance = item.distanceMeters
        // When the distance is null, the view is set to GONE and its text becomes null as well.
        textBottom.isVisibleOrGone = distance != null
        textBottom.text = distance?.let {
            // The text is wrapped in a SpannableStringBuilder so that spanDigitsLarger can add
            // spans to the formatted distance.
            SpannableStringBuilder(texts.distance(it))
                .apply { spanDigitsLarger(1.8333334f) }
        }

        // Only one of the two images gets a source. A photo URL takes precedence, and otherwise
        // the category image is loaded with poi_category_default as its default.
        if (poi.imageUrl != null) {
            imageLoader
                .load(poi.imageUrl)
                .into(picture)

            // The unused image gets a null load instead of being left as it was, because the row
            // may still hold an earlier item's image.
            imageLoader
                .load(null as Void?)
                .into(categoryIcon)
        } else {
            imageLoader
                .load(null as Void?)
                .into(picture)

            imageLoader
                .load(poi.category.imageUrl)
                .default(R.drawable.poi_category_default)
                .into(categoryIcon)
        }

        // The navigate button is only active when a click handler was supplied
        navigateButton.setOnClickListener(onClick?.let { handler ->
            View.OnClickListener {
                // The listener captures the item from the latest show call, because each call
                // replaces the previous listener.
                handler(item)
            }
        })
    }
}
