/*
 * Immutable rectangle whose companion factory sorts each pair of edges, so left <= right and top
 * <= bottom, and whose init rejects infinite or zero size. offset and scale return new instances
 * through that factory.
 */
package il.co.jaldaza.map

class Rectangle private constructor(
      override val left: Double,
      override val top: Double,
      override val right: Double,
      override val bottom: Double
) : RectangleLike {
  companion object {
    operator fun invoke(left: Double, top: Double, right: Double, bottom: Double): Rectangle {
      // Sorting here turns Rectangle(10, 0, 0, 5) into left 0, right 10.
      val (l, r) = if (left > right) right to left else left to right
      val (t, b) = if (top > bottom) bottom to top else top to bottom
      return Rectangle(l, t, r, b)
    }

    fun ofSize(
            width: Double,
            height: Double
    ): Rectangle {
      // Centers on the origin, so width 4 and height 2 give left -2, top -1, right 2, bottom 1.
      return ofSize(width, height, width / 2, height / 2)
    }

    fun ofSize(
            width: Double,
            height: Double,
            pivotX: Double,
            pivotY: Double
    ): Rectangle {
      require(width > 0 && height > 0) {
        "size must be > 0. width: $width, height: $height"
      }
      // The pivot is the point placed at the origin, so pivot (0, 0) puts the top-left corner
      // there.
      return Rectangle(-pivotX, -pivotY, width - pivotX, height - pivotY)
    }
  }

  init {
    require(width.isFinite() && height.isFinite()) {
      "The area of the rectangle must be finite. rectangle: $this"
    }
    require(width > 0 && height > 0) {
      "The area of the rectangle must be positive. rectangle: $this"
    }
  }

  fun offset(x: Double, y: Double): Rectangle {
    return Rectangle(left + x, top + y, right + x, bottom + y)
  }

  fun scale(scale: Double): Rectangle {
    // A negative factor flips each edge's sign, so the edges are passed swapped; a factor of 0
    // leaves zero width and init throws.
    return if (scale >= 0) Rectangle(left * scale, top * scale, right * scale, bottom * scale)
    else Rectangle(right * scale, bottom * scale, left * scale, top * scale)
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other is Rectangle &&
        left == other.left &&
        top == other.top &&
        right == other.right &&
        bottom == other.bottom) return true
    return false
  }

  override fun hashCode(): Int {
    return ((left.hashCode() * 31 + top.hashCode()) * 31 + right.hashCode()) * 31 + bottom.hashCode()
  }

  override fun toString(): String = "Rectangle(left=$left, top=$top, right=$right, bottom=$bottom)"
}
