package il.co.jaldaza.map.geometry

import il.co.jaldaza.map.geometry.double_.EarClippingTriangulatorDouble
import il.co.jaldaza.map.shapesProcessor.PathVertex
import kotlin.math.PI

object Triangulation {
    private val pixelsInAngleStep = 1.5

    fun partsPerCircle(radius: Double): Double {
        // Circumference split into steps of pixelsInAngleStep, at least 8 parts
        val divisor = PI * 2 * radius
        // Radius 10 gives 62.83 / 1.5, about 41.9 parts. Radius 1 gives about 4.2, so the floor of
        // 8 applies.
        return (divisor / pixelsInAngleStep).coerceAtLeast(8.0)
    }

    fun triangulatePolyline(points: List<Point>): List<PointWithNormalWithTexture> {
        return triangulatePathToPointWithNormals0(points, 0f)
    }

    /**
     * Needs at least two points, since points[1] is read. Each step adds the running distance
     * divided by textureLength to the texture coordinate.
     */
    private fun triangulatePathToPointWithNormals0(points: List<Point>, strokeWidth: Float, textureLength: Float = 0f): List<PointWithNormalWithTexture> {
        val times = points.size
        val returned = ArrayList<PointWithNormalWithTexture>(times * 4)
        var textureDistance = 0.0
        val iteratedFrom = { center: Point, normal: Point, textureDistance2Point: Double ->
            textureDistance += textureDistance2Point / textureLength
            returned.add(PointWithNormalWithTexture(center, normal, textureDistance))
            Unit
        }

        // The first vertex uses the normal of the first segment and starts at texture distance 0.
        var lastDifferentPoint = points[0]
        var lastCenter = points[1]
        var lastNormal = normal(lastCenter - lastDifferentPoint, 1)
        iteratedFrom(lastDifferentPoint, lastNormal, 0.0)

        for (index in 2 until times) {
            val center = points[index]
            val diff1 = lastCenter - lastDifferentPoint
            val diff2 = center - lastCenter

            // Each inner point is emitted twice: once with the incoming segment's normal, then
            // with the outgoing one, so the joint has both edges.
            iteratedFrom(lastCenter, lastNormal, (lastCenter - lastDifferentPoint).length())

            lastNormal = normalPositive(diff2)
            // This adds zero distance, so both copies of the joint share one texture coordinate.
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
        // A valid result lists whole triangles as index triples. An empty or partial result means
        // the polygon could not be split into triangles.
        require(result.isNotEmpty() && 0 == result.size % 3) { buildString {
                append("Illegal polygon.")
                if(points.size < 3) {
                    append(" (points count is ${points.size})")
                }
            } }
        return result
    }

    fun triangulatePolylineSimple(points: List<Point>): List<PointWithNormalWithTexture> {
        val times = points.size
        // Texture distance is the running length of the path, measured between the points that
        // were emitted.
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

        // The cap is a fan of unit normals all around the point, through 360 degrees. The repeated
        // center adds no distance.
        val addRoundEnd = { center: Point, normal: Point ->
            val angle = normal.angle().toFloat()
            val start = angle
            val end = angle + 360f

            for(current in units(start, end)) {
                returned.add(PointWithNormalWithTexture(center, current, iteratedFrom(center)))
            }
        }

        val pointsIterator = points.iterator()
        // Two next() calls: fewer than two points throws NoSuchElementException.
        val firstPoint = pointsIterator.next()
        var lastPoint = pointsIterator.next()
        var lastNormal = normalPositive(lastPoint - firstPoint)
        addRoundEnd(firstPoint, lastNormal)

        while (pointsIterator.hasNext()) {
            val point = pointsIterator.next()
            val normal = normalPositive(point - lastPoint)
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

        fun toPathVertex(): PathVertex {
            // Half the normal's length is passed for both half widths of the vertex.
            val circleHalf = normal.length() * 0.5
            return PathVertex(point, textureDistance, normal.angle().toFloat(), circleHalf, circleHalf)
        }
    }
}
