/*
 * Stores four reassignable edges without ordering them, and tests overlap with strict comparisons.
 */
package il.co.jaldaza.map

class MutableRectangle(
      override var left: Double,
      override var top: Double,
      override var right: Double,
      override var bottom: Double
) : RectangleLike {
  constructor() : this(0.0, 0.0, 0.0, 0.0)

  fun set(left: Double, top: Double, right: Double, bottom: Double) {
    this.left = left
    this.top = top
    this.right = right
    this.bottom = bottom
  }

  /**
   * Edges that only touch do not count, so a right of 5 against another left of 5 returns false.
   */
  fun intersects(other: MutableRectangle): Boolean =
        left < other.right && other.left < right &&
        top < other.bottom && other.top < bottom

  override fun toString(): String = "MRectangle(left=$left, top=$top, right=$right, bottom=$bottom)"
}
