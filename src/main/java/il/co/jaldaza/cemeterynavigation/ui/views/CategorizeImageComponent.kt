/*
 * Drives a view with a main image and a category icon, switching it between a cropped photo, a
 * fitted image, a category icon or nothing. Each show method first sets or clears the main image's
 * scaling and padding, then loads the source and sets the icon's visibility. The companion
 * inflates R.layout.component_categorized_image and wraps the view in this class.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.ImageLoader
import il.co.jaldaza.cemeterynavigation.ui.ImageSource
import il.co.jaldaza.cemeterynavigation.ui.isVisibleOrGone
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

class CategorizeImageComponent(componentView: View) {

  private val categorizedImage_image: ImageView =
    componentView.findViewById(R.id.categorizedImage_image)
  private val deceased_categoryIcon: AppCompatImageView =
    componentView.findViewById(R.id.deceased_categoryIcon)
  private val context: Context = componentView.context
  private val imageLoader = ImageLoader.with(context)

  fun showImage(image: ImageSource) {
    categorizedImage_image.scaleType = ImageView.ScaleType.CENTER_CROP
    categorizedImage_image.setPadding(0)

    imageLoader.load(image)
        .into(categorizedImage_image)
    deceased_categoryIcon.isVisibleOrGone = false
  }

  fun showImageFit(image: ImageSource) {
    categorizedImage_image.scaleType = ImageView.ScaleType.FIT_CENTER
    // Fit mode insets the image by the dp8 dimension on all sides, and showImage sets that padding
    // back to 0.
    categorizedImage_image.setPadding(context.resources.getDimension(R.dimen.dp8).toInt())

    imageLoader.load(image)
        .into(categorizedImage_image)
    deceased_categoryIcon.isVisibleOrGone = false
  }

  /**
   * Loads a null source into the main image instead of a picture. The scale type and padding stay
   * as the last show call set them.
   */
  fun showCategory(image: ImageSource) {
    imageLoader.load(null as Void?)
        .into(categorizedImage_image)
    imageLoader.load(image)
        .into(deceased_categoryIcon)
    deceased_categoryIcon.isVisibleOrGone = true
  }

  /**
   * Loads null into both views but leaves the icon's visibility as it was.
   */
  fun showNothing() {
    imageLoader.load(null as Void?)
        .into(categorizedImage_image)
    imageLoader.load(null as Void?)
        .into(deceased_categoryIcon)
  }

  companion object : ViewComponentCreator<CategorizeImageComponent> by layoutComponentCreator(
        layoutId = R.layout.component_categorized_image,
        hold = ::CategorizeImageComponent)
}
