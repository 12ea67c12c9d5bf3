/*
 * Turns point lists into render geometry. A polygon becomes ear-clipped triangle index triples. A
 * polyline becomes vertices, each holding a center point, a normal offset and a running texture
 * distance. Round caps come from units, which walks unit vectors around a circle. The normal
 * helpers rotate a segment direction into a perpendicular unit vector.
 */
package il.co.jaldaza.map.geometry

import il.co.jaldaza.geo.math.toRadians
import il.co.jaldaza.map.geometry.double_.EarClippingTriangulatorDouble
import il.co.jaldaza.map.shapesProcessor.PathVertex
import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin
import kotlin.sequences.Sequence
import kotlin.sequences.sequence

object Triangulation {
    private val pixelsInAngleStep = 1.5

    /**
     * Radius 10 gives 62.83 / 1.5 ≈ 41.9 parts, while radius 1 gives 4.19, which is raised to 8.
     */
    fun partsPerCircle(radius: Double): Double {
        // Circumference split into steps of pixelsInAngleStep, at least 8 parts
        val divisor = PI * 2 * radius
        return (divisor / pixelsInAngleStep).coerceAtLeast(8.0)
    }

    /**
     * A texture length of zero means the texture distances are raw summed lengths.
     */
    fun triangulatePolyline(points: List<Point>): List<PointWithNormalWithTexture> {
        return triangulatePathToPointWithNormals0(points, 0f)
    }

    /**
     * Needs at least two points, since points[1] is read. Each step adds the running distance
     * divided by textureLength (undivided when textureLength is zero) to the texture coordinate.
     */
    private fun triangulatePathToPointWithNormals0(points: List<Point>, strokeWidth: Float, textureLength: Float = 0f): List<PointWithNormalWithTexture> {
        val times = points.size
        val returned = ArrayList<PointWithNormalWithTexture>(times * 4)
        var textureDistance = 0.0
        // The closure updates the shared running distance and output list, so the order of calls
        // fixes each vertex's texture coordinate.
        val iteratedFrom = { center: Point, normal: Point, textureDistance2Point: Double ->
            textureDistance += if (textureLength != 0f) textureDistance2Point / textureLength else textureDistance2Point
            returned.add(PointWithNormalWithTexture(center, normal, textureDistance))
            Unit
        }

        var lastDifferentPoint = points[0]
        var lastCenter = points[1]
        var lastNormal = (lastCenter - lastDifferentPoint).normal(1)
        iteratedFrom(lastDifferentPoint, lastNormal, 0.0)

        // For (0,0),(2,0),(2,3), the start vertex is (0,0) with normal (0,1) at 0. Then come (2,0)
        // with (0,1) at 2, (2,0) with (-1,0) at 2, and (2,3) with (-1,0) at 5.
        for (index in 2 until times) {
            val center = points[index]
            val diff2 = center - lastCenter

            iteratedFrom(lastCenter, lastNormal, (lastCenter - lastDifferentPoint).length())

            lastNormal = diff2.normalPositive()
            // The difference is zero, so both corner vertices share one texture coordinate while
            // the normal switches to the next segment.
            iteratedFrom(lastCenter, lastNormal, (lastCenter - lastCenter).length())

            lastDifferentPoint = lastCenter
            lastCenter = center
        }
        iteratedFrom(lastCenter, lastNormal, (lastCenter - lastDifferentPoint).length())
        return returned
    }

    fun triangulatePolygon(points: List<Point>): ShortArray {
        val triangler = EarClippingTriangulatorDouble()
        val points0 = points.toDoubleArray()
        val result = triangler.computeTriangles(points0)
        require(result.isNotEmpty() && 0 == result.size % 3) { buildString {
                append("Illegal polygon.")
                if(points.size < 3) {
                    append(" (points count is ${points.size})")
                }
            } }
        return result
    }

    /**
     * Each end gets a round cap of 13 unit normals, and each inner point gets two vertices, one
     * with the incoming normal and one with the outgoing normal. The texture distance is the
     * length walked from the previously added vertex, so vertices at the same point add nothing.
     */
    fun triangulatePolylineSimple(points: List<Point>): List<PointWithNormalWithTexture> {
        val times = points.size
        val returned = ArrayList<PointWithNormalWithTexture>(times * 2)
        var lastDistancePoint: Point? = null
        var textureDistance = 0.0
        val iteratedFrom = { center: Point ->
            textureDistance = if (lastDistancePoint == null) {
                0.0
            } else {
                textureDistance + (center - lastDistancePoint!!).length()
            }

            lastDistancePoint = center
            textureDistance
        }

        val addPoint = { point: Point, normal: Point ->
            returned.add(PointWithNormalWithTexture(point, normal, iteratedFrom(point)))
            Unit
        }

        // units(angle, angle + 360) yields 13 vectors 30 degrees apart, so the first and last
        // point the same way.
        val addRoundEnd = { center: Point, normal: Point ->
            val angle = normal.angle().toFloat()
            val start = angle
            val end = angle + 360f

            for(current in units(start, end)) {
                returned.add(PointWithNormalWithTexture(center, current, iteratedFrom(center)))
            }
        }

        val pointsIterator = points.iterator()
        val firstPoint = pointsIterator.next()
        // The second next() throws NoSuchElementException when fewer than two points are given.
        var lastPoint = pointsIterator.next()
        var lastNormal = (lastPoint - firstPoint).normalPositive()
        addRoundEnd(firstPoint, lastNormal)

        while (pointsIterator.hasNext()) {
            val point = pointsIterator.next()
            val normal = (point - lastPoint).normalPositive()
            addPoint(lastPoint, lastNormal)
            addPoint(lastPoint, normal)
            lastPoint = point
            lastNormal = normal
        }
        addRoundEnd(lastPoint, lastNormal)
        return returned
    }

    data class PointWithNormalWithTexture(
            val point: Point,
            val normal: Point,
            val textureDistance: Double
    ) {
        override fun toString(): String {
            return "$point+$normal*n"
        }

        /**
         * Each half-size is half the normal's length, which is 0.5 for the unit normals built
         * above.
         */
        fun toPathVertex(): PathVertex {
            val circleHalf = normal.length() * 0.5
            return PathVertex(point, textureDistance, normal.angle().toFloat(), circleHalf, circleHalf)
        }
    }
}

/**
 * The span is split into ceil(span / 360 * 12) steps, and both ends are yielded. A span of 180
 * gives 6 steps and 7 vectors, 30 degrees apart.
 */
fun units(startAngle: Float, endAngle: Float): Sequence<Point> {
    return sequence {
        val totalPoints = ceil((endAngle - startAngle) / 360f * 12).toInt()
        val pointCount = totalPoints
        val delta = (endAngle - startAngle) / pointCount.toFloat()
        for (i in 0..pointCount) {
            val angle = startAngle + delta * i
            yield(unitOfAngle(angle))
        }
    }
}

/**
 * The angle is taken in degrees and converted to radians before cos and sin.
 */
private fun unitOfAngle(a: Float): Point {
    val radians = a.toDouble().toRadians()
    return Point(cos(radians), sin(radians))
}

/**
 * Returns a unit vector normal to this one.
 * @param turn Direction of normal line, non-negative values mean clock-wise, negative values counter clock-wise.
 * @return the normal unit vector
 */
fun Point.normal(turn: Int): Point {
    val L = this.length()
    // Non-negative turn maps (x,y) to (-y,x) over the length: (1,0) gives (0,1).
    return if (turn >= 0)
        Point(-this.y / L, this.x / L).normalized()
    else
        Point(this.y / L, -this.x / L).normalized()
}

/**
 * This is the same rotation as normal with a non-negative turn, without the extra normalized call:
 * (0,3) gives (-1,0).
 */
fun Point.normalPositive(): Point {
    val L = this.length()
    return Point(-this.y / L, this.x / L)
}

/**
 * This is the opposite rotation: (0,3) gives (1,0).
 */
fun Point.normalNegative(): Point {
    val L = this.length()
    return Point(this.y / L, -this.x / L)
}
