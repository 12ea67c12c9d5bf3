/*
 * Converts distances along a route into fractional point positions by finding the edge that holds
 * the distance in a cumulative distance array and interpolating linearly along it.
 */
package il.co.jaldaza.navigation.data

internal class PointsRouteImpl(private val distances: DoubleArray) : PointsRoute {

    override val endPointIndex: Int = distances.lastIndex
    override val totalDistance: Double = distances.last()

    private fun requireInPointsRange(point: Double) {
        require(point >= 0 && point <= endPointIndex) {
            "Point is out of range. point: $point, range: ${distances.indices}"
        }
    }

    override fun pointAt(point: Double): RoutePoint {
        requireInPointsRange(point)
        return RoutePoint(point)
    }

    override fun pointAt(point: Int) = pointAt(point.toDouble())
    override fun pointAtDistance(distance: Double) = RoutePoint(pointFracAtDistance(distance))

    override fun pointFracAtDistance(distance: Double): Double {
        require(distance in 0.0..totalDistance) {
            "distance is out of range. distance: $distance, range: 0.0 .. ${distances.last()}"
        }

        // Scans backwards for the last point at or before the distance; when the array starts at
        // 0, as fromEdgeLengths builds it, the range check means a point is always found.
        val pointIndex = (distances.size - 1 downTo 0).firstOrNull { distance >= distances[it] }
            ?: -1

        // The end point has no following edge, so this returns before index pointIndex + 1 is
        // read.
        if (pointIndex == endPointIndex) return pointIndex.toDouble() // end point

        val distanceFromPoint = distance - distances[pointIndex]
        val segmentLength = distances[pointIndex + 1] - distances[pointIndex]

        // With edge lengths 2 and 3 (distances 0, 2, 5), distance 3.5 gives point 1, offset 1.5
        // over length 3, so 1.5.
        return pointIndex + distanceFromPoint / segmentLength
    }

    override val endPoint: RoutePoint
        get() = RoutePoint(endPointIndex)

    override fun distanceAt(pointIndex: Int) = distances[pointIndex]
}
