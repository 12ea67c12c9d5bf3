/*
 * Describes an axis-aligned rectangle by its four edges. offset and scale return new instances
 * rather than changing this one.
 */
package il.co.jaldaza.map

data class FloatRectangle(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float
) {
    val width get() = right - left
    val height get() = bottom - top

    val centerX: Float get() = (left + right) / 2f
    val centerY: Float get() = (top + bottom) / 2f

    fun offset(x: Float, y: Float): FloatRectangle = FloatRectangle(
        left = left + x,
        top = top + y,
        right = right + x,
        bottom = bottom + y
    )

    fun scale(scale: Float): FloatRectangle = FloatRectangle(
        left = left * scale,
        top = top * scale,
        right = right * scale,
        bottom = bottom * scale
    )

    /**
     * Uses strict comparisons, so rectangles that only share an edge do not intersect. For
     * example, this.right 10 and left 10 gives false.
     */
    fun intersects(left: Float, top: Float, right: Float, bottom: Float): Boolean =
        (this.left < right) && (left < this.right) && (this.top < bottom) && (top < this.bottom)

    fun intersects(other: FloatRectangle) = other.intersects(left, top, right, bottom)

    /**
     * Returns false for an empty or inverted rectangle. The left and top edges count as inside,
     * but the right and bottom edges do not.
     */
    fun contains(x: Float, y: Float): Boolean = (left < right) && (top < bottom) &&
            (x >= left) && (x < right) && (y >= top) && (y < bottom)
    companion object {

        fun ofSize(width: Float, height: Float): FloatRectangle {
            return ofSize(width, height, pivotX = width / 2f, pivotY = height / 2f)
        }

        // Places the pivot at the origin. For example, ofSize(10f, 4f) with default centered
        // pivots gives (-5, -2, 5, 2).
        fun ofSize(width: Float, height: Float, pivotX: Float, pivotY: Float): FloatRectangle {
            return FloatRectangle(
                left = -pivotX,
                top = -pivotY,
                right = width - pivotX,
                bottom = height - pivotY,
            )
        }
    }

}
