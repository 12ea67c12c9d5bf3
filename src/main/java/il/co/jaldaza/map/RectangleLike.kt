/*
 * Defines a rectangle by four edges and derives size, center, point containment and overlap from
 * them.
 */
package il.co.jaldaza.map

import kotlin.math.abs

interface RectangleLike {
  val left: Double
  val top: Double
  val right: Double
  val bottom: Double

  /**
   * abs keeps width non-negative even when the edges are reversed.
   */
  val width: Double
    get() = abs(right - left)

  val height: Double
    get() = abs(bottom - top)

  val centerX: Double
    get() = (left + right) / 2

  val centerY: Double
    get() = (top + bottom) / 2

  fun contains(x: Double, y: Double): Boolean {
    // Half-open, so with left 0 and right 10, x 0 is inside and x 10 is not, and a reversed
    // rectangle contains no point.
    return left < right && top < bottom &&
            x >= left && x < right && y >= top && y < bottom
  }

  fun intersects(left: Double, top: Double, right: Double, bottom: Double): Boolean =
          this.left < right && left < this.right &&
          this.top < bottom && top < this.bottom

  fun intersects(other: RectangleLike): Boolean =
          left < other.right && other.left < right &&
          top < other.bottom && other.top < bottom
}
