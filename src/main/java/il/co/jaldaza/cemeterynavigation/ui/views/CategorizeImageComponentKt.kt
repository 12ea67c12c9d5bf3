/*
 * Applies one padding value to all four sides of a view.
 */
@file:JvmName("CategorizeImageComponentKt")

package il.co.jaldaza.cemeterynavigation.ui.views

import android.view.View

internal fun View.setPadding(padding: Int) = setPadding(padding, padding, padding, padding)
