/*
 * Polygon stored as its distinct vertices, with the closing vertex implied. The init block
 * requires at least three vertices, then derives side count, bounds and a closed view. Companion
 * factories decide whether the input ends with a closing copy and strip it.
 */
package il.co.jaldaza.map.geometry

import il.co.jaldaza.map.FloatRectangle

class Polygon private constructor(
        /** all non-closing points */
        val pointsNotClosed: List<FloatPoint>
) {
    val sidesCount: Int
    val bounds: FloatRectangle
    val pointsClosed: List<FloatPoint>

    init {

        require(pointsNotClosed.size >= 3) { "A polygon must have at least 3 points." }

        sidesCount = pointsNotClosed.size
        bounds = boundsRectangleOf(pointsNotClosed)
        // A view, not a copy: its size is sidesCount + 1 and the last index maps back to vertex 0,
        // so A, B, C reads as A, B, C, A.
        pointsClosed = object : AbstractList<FloatPoint>() {
            override val size: Int =
                    sidesCount + 1

            override fun get(index: Int): FloatPoint =
                    pointsNotClosed[if (index == sidesCount) 0 else index]
        }
    }

    /**
     * With 3 sides, index 4 gives vertex 1; % keeps the sign, so the index must be non-negative.
     */
    fun getPointModulo(index: Int): FloatPoint =
            pointsNotClosed[index % sidesCount]

    operator fun contains(point: FloatPoint): Boolean =
            contains(point.x, point.y)

    fun contains(x: Float, y: Float): Boolean =
            Intersector.isPointInPolygon(pointsNotClosed, x, y)

    override fun equals(other: Any?): Boolean {
        // Order and starting vertex matter, so A, B, C and B, C, A are unequal.
        return other is Polygon && other.pointsNotClosed == pointsNotClosed
    }

    override fun hashCode(): Int {
        return pointsNotClosed.hashCode()
    }

    override fun toString(): String {
        return pointsNotClosed.joinToString(prefix = "Polygon[", postfix = "]")
    }

    companion object {
        /** Will not remove the last point if it is a closing point. */
        fun ofNotClosed(points: List<FloatPoint>): Polygon =
                Polygon(points.toList())

        /** Will remove the last point. */
        fun ofClosed(points: List<FloatPoint>): Polygon =
                Polygon(points.dropLast(1))

        /** Will remove the last point only if it is a closing point. */
        fun of(points: List<FloatPoint>): Polygon =
                if (points.isEmpty())
                    /**
                     * An empty list is rejected by the init check. A one-point list has first ==
                     * last, so ofClosed drops its only point and the result is rejected the same
                     * way.
                     */
                    ofNotClosed(listOf())
                else
                    if (points.first() == points.last())
                        ofClosed(points)
                    else
                        ofNotClosed(points)
    }
}
