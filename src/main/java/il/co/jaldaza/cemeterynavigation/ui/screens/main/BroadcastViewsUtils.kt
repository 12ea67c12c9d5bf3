/*
 * Shows a broadcast event's picture in a CategorizeImageView when a URL is given, and the
 * broadcast category icon when it is null.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.main

import android.util.Log
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.toDrawableImageSource
import il.co.jaldaza.cemeterynavigation.ui.toImageSource
import il.co.jaldaza.cemeterynavigation.ui.views.CategorizeImageView

fun showBroadcastEventImage(view: CategorizeImageView, imageUrl: String?) {
    if (imageUrl != null) {
        // Any exception thrown while showing the URL image is logged as a warning instead of
        // propagating to the caller.
        runCatching {
            view.component.showImage(imageUrl.toImageSource())
        }.onFailure { ex ->
            Log.w("MainFragment", "failed to show showBroadcastEventImage for url '$imageUrl': $ex", ex)
        }
    } else {
        view.component.showCategory(R.drawable.icon_category_broadcast.toDrawableImageSource())
    }
}
