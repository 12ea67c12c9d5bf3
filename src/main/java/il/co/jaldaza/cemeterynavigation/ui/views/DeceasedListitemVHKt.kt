@file:JvmName("DeceasedListitemVHKt")

package il.co.jaldaza.cemeterynavigation.ui.views

import android.widget.ImageView

import il.co.jaldaza.cemeterynavigation.ui.ImageLoader

// Loads the image only when the layout actually contains the target view.
internal fun ImageLoader.RequestBuilder.intoNullable(imageView: ImageView?) { imageView?.let{ into(it) } }
