/*
 * Copies a non-empty list of points and finds the smallest x and the smallest y among them as a
 * corner, startPosition. It then exposes two read-only list views, one in Float and one in Double,
 * that compute each point's offset from that corner each time an element is read. Nothing is
 * cached, so each get repeats the subtraction.
 */
package il.co.jaldaza.map.geometry

import kotlin.collections.AbstractList

/**
 * Points presented relative to [startPosition].
 */
class RelativePointBundle(
        positions: List<Point>
) {

    /**
     * The copy keeps later changes to the caller's list out of the views below.
     */
    val positions: List<Point> = ArrayList(positions)
    val startPositionX: Double
    val startPositionY: Double
    val startPosition: Point

    val relativeFloatPoints: List<FloatPoint>
    val relativeDoublePoints: List<Point>
    init {
        // Empty input is rejected, which also keeps the minimums below from staying at
        // Double.MAX_VALUE.
        if (this.positions.isEmpty())
            throw IllegalArgumentException("positions array must not be empty.")

        // The minimums are taken per axis, so the corner need not be one of the points: (3,1) and
        // (1,5) give (1,1).
        var startPositionX = Double.MAX_VALUE
        var startPositionY = Double.MAX_VALUE
        for (point in this.positions) {
            if (point.x < startPositionX) {
                startPositionX = point.x
            }
            if (point.y < startPositionY) {
                startPositionY = point.y
            }
        }
        this.startPositionX = startPositionX
        this.startPositionY = startPositionY
        startPosition = Point(startPositionX, startPositionY)
        // Each element is the point minus startPosition, which is built from the minimums above.
        relativeFloatPoints = object : AbstractList<FloatPoint>() {
            val pos = this@RelativePointBundle.positions
            override val size: Int
                get() = pos.size
            override fun get(i: Int): FloatPoint {
                return pos[i].minus(startPosition).toFloatPoint()
            }
        }
        // It reads the same copied list as the Float view, so both views always have the same size
        // and order.
        relativeDoublePoints = object : AbstractList<Point>() {
            val pos = this@RelativePointBundle.positions
            override val size: Int
                get() = pos.size
            override fun get(i: Int): Point {
                return pos[i].minus(startPosition)
            }
        }
    }
}
