package il.co.jaldaza.map.geometry

/**
 * Represent the bounds of a square, where x is [startX]..([startX]+[size])
 * and y is [startY]..([startY]+[size])
 */
class PositionsBounds(val startX: Double, val startY: Double, val size: Double) {
    /**
     * Zero is allowed, giving a square of a single point.
     */
    init {
        require(size >= 0) { "size must be >= 0. size: $size" }
    }

    override fun toString(): String {
        return "PositionsBounds(startX=$startX, startY=$startY, size=$size)"
    }
}
