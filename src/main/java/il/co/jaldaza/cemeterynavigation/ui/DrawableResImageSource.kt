/*
 * An ImageSource that refers to a drawable resource by its ID.
 */
package il.co.jaldaza.cemeterynavigation.ui

import androidx.annotation.DrawableRes

internal data class DrawableResImageSource(@DrawableRes val resId: Int) : ImageSource()
