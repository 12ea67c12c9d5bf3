/*
 * Pairs a bitmap with a rectangle held as its relative bounds, and equality compares both.
 */
package il.co.jaldaza.map

import il.co.jaldaza.map.platform.IBitmap

data class BoundBitmap(
    val iBitmap: IBitmap,
    val relativeBounds: Rectangle,
)
