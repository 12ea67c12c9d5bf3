/*
 * Reads one theme attribute as a dimension, returning defaultValue when it is missing. The
 * TypedArray is recycled before the value is returned.
 */
@file:JvmName("CenteredToolbarKt")

package il.co.jaldaza.cemeterynavigation.ui.views

import android.content.Context
import android.util.TypedValue

internal fun Context.getAttributeDimension(attr: Int, defaultValue: Float = 0f): Float {
  val value = TypedValue()
  val attrs = intArrayOf(attr)
  return obtainStyledAttributes(value.data, attrs).let {
    val dimension = it.getDimension(0, defaultValue)
    it.recycle()
    dimension
  }
}
