/*
 * Two helpers load a logo into an ImageView through ImageLoader with no placeholder. One takes the
 * logo from the deceased's hevraKadisha, which may be null; the other receives the logo directly.
 */
@file:JvmName("UtilsKt")

package il.co.jaldaza.cemeterynavigation.ui.activities.placeDetails

import android.content.Context
import android.widget.ImageView

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.ui.ImageLoader
import il.co.jaldaza.navigation.data.AppURL

fun showKadishaLogo(context: Context, imageView: ImageView, deceased: Deceased) {
    ImageLoader.with(context)
        .load(deceased.hevraKadisha?.logo)
        .noPlaceHolder()
        .into(imageView)
}

fun showLogo(context: Context, imageView: ImageView, logo: AppURL) {
    ImageLoader.with(context)
        .load(logo)
        .noPlaceHolder()
        .into(imageView)
}
