/*
 * Models a route as points joined by edges, where a position is a fractional point index and
 * distances add up edge by edge from the first point.
 */
package il.co.jaldaza.navigation.data

interface PointsRoute {
    val endPointIndex: Int
    fun pointAt(point: Double): RoutePoint
    fun pointAt(point: Int): RoutePoint
    fun pointAtDistance(distance: Double): RoutePoint

    fun pointFracAtDistance(distance: Double): Double

    val totalDistance: Double

    val endPoint: RoutePoint

    fun distanceAt(pointIndex: Int): Double

    companion object {
        fun fromEdgeLengths(lengths: List<Double>): PointsRoute {
            // Entry k holds the summed length of the first k edges, so point 0 sits at 0 and the
            // last point at the total length.
            val distances = DoubleArray(lengths.size + 1)
            lengths.forEachIndexed { i, length ->
                require(length > 0) { "The length of edge at index ${i + 1} is not positive. accepted length: $length" }
                distances[i + 1] = distances[i] + length
            }
            return PointsRouteImpl(distances)
        }
    }
}
