/*
 * Models a navigation route as an ordered list of locations joined by edges, with cumulative
 * distance and duration arrays precomputed so that per-point lookups and distance-to-point
 * conversion are cheap. Property initializers run in declaration order, and then the init block
 * checks the counts and that direction, event and parking positions fall inside the points range,
 * throwing IllegalArgumentException otherwise. A fractional position is a Double whose integer
 * part is the index of the edge's start point and whose fraction is the progress along that edge,
 * as returned by pointAtDistance.
 */
package il.co.jaldaza.navigation.data

import il.co.jaldaza.navigation.logic.requireInPointsRange
import il.co.jaldaza.navigation.logic.toBinarySearchResult

class Route(
    val origin: PlaceReference,
    val destination: PlaceReference,

    val pointsLocations: List<NavLocation>,
    edges: List<EdgeProperties>,
    directions: Map<Double, NavigationDirection>,
    popups: List<PointedEvent> = emptyList(),
    distinctionTitle: String? = null,
    val parkingPoint: Double? = null,
    private val distance: (NavLocation, NavLocation) -> Double = NavLocation::metersTo,
) {
    /**
     * Events are kept sorted by route position so they can be walked in travel order.
     */
    val events = popups.sortedBy { it.point }

    val endPointIndex = pointsLocations.lastIndex
    val endPoint = RoutePoint(endPointIndex)
    val pointsIndexRange = 0..endPointIndex

    /**
     * distances[i] is the sum of segment lengths from point 0 to point i, and index 0 stays 0.0. A
     * negative segment from the distance function throws IllegalArgumentException.
     */
    private val distances = run {
        val distances = DoubleArray(pointsLocations.size)
        for (i in 1 until pointsLocations.size) {
            val difference = distance(
                pointsLocations[i - 1],
                pointsLocations[i]
            )
            require(difference >= 0) { "Difference must not be negative. accepted differnece of $difference to $i." }
            distances[i] = distances[i - 1] + difference
        }
        return@run distances
    }

    /**
     * Travel time is accumulated the same way from edge durations, where edge i - 1 is the one
     * that ends at point i.
     */
    private val durations = run {
        val durations = DoubleArray(pointsLocations.size)
        for (i in 1 until pointsLocations.size) {
            val difference = edges[i - 1].duration
            require(difference >= 0) { "Difference must not be negative. accepted differnece of $difference to $i." }
            durations[i] = durations[i - 1] + difference
        }
        return@run durations
    }

    /**
     * Each edge's length comes from the cumulative distances, so it equals the distance between
     * its two points.
     */
    val edges = edges.mapIndexed { i, properties ->
        Edge(i, i + 1,
            duration = properties.duration,
            length = this.distances[i + 1] - this.distances[i],
            edgeType = properties.edgeType,
            floor = properties.floor,
        )
    }

    /**
     * Drops any entry keyed at Double.zero and rebuilds the map in ascending key order, which
     * associate keeps.
     */
    val directions = directions.asSequence().filter { it.key != Double.zero }.sortedBy { it.key }.associate { it.key to it.value }

    val totalDistance = distances.last()

    val distinctionTitle = distinctionTitle

    private val pointsRange = RoutePoint(0)..endPoint

    init { init(pointsLocations, edges, directions, popups) }

    private fun init(
        pointsLocations: List<NavLocation>,
        edges: List<EdgeProperties> ,
        directions: Map<Double, NavigationDirection>,
        popups: List<PointedEvent>,
    ) {
        //data quality check. It throws exception to handle data quality issues
        val pointsCount = pointsLocations.size
        val edgesCount = edges.size

        require(pointsCount == endPointIndex + 1) { "The points count ($pointsCount) must be as endPointIndex ($endPointIndex)."}

        // One edge joins each consecutive pair of points, so there must be exactly one fewer edge
        // than points.
        require(pointsCount == edgesCount + 1) {"The points count ($pointsCount) must be one more than the edges count ($edgesCount)."}

        require(pointsCount >= 2) {"The points count must be at least 2. actual: $pointsCount"}

        require(directions.keys.all{it in pointsRange}) { "A direction point is out of bounds. pointsRange: $pointsIndexRange. directions are at: ${directions.keys}" }

        require(popups.all { it.point in pointsRange }) { "An event point is out of bounds. route endPoint: $endPoint. events are at: ${events.map { it.point }} " }

        events.forEach { requireInPointsRange(it.point, "popup point") }

        // This checks the unfiltered map that was passed in, so a direction entry at the last
        // point is mandatory.
        require(directions.containsKey(endPoint)) { "directions must contains a direction for end point ($endPointIndex)." }

        parkingPoint?.let { requireInPointsRange(it, "parkingPoint") }
    }

    override fun toString() =
        "Route(" +
        "locations=[${pointsLocations.joinToString {"(${it.lat},${it.lng})"}}], " +
        "directions=${directions}, " +
        "events=${events}" +
        ")"

    /**
     * Returns the cumulative distance from point 0. Indexes outside 0..endPointIndex throw
     * IllegalArgumentException.
     */
    fun distanceAt(point: Int): Double {
        checkPointRange(point)
        return distances[point]
    }

    fun durationAt(point: Int): Double {
        checkPointRange(point)
        return durations[point]
    }

    private fun checkPointRange(point: Int) {
        require(point in 0..endPointIndex) { "point is out of points range. point: $point, pointsRange: $pointsIndexRange"}
    }

    /**
     * Turns a cumulative distance into a fractional point by interpolating linearly within the
     * edge that contains it. For example, with distances [0, 10, 30], a distance of 20 gives index
     * 1 and then 1 + (20 - 10) / (30 - 10) = 1.5, while a distance of 30 returns 2.0.
     */
    fun pointAtDistance(distance: Double): Double {
        require(distance in 0.0..distances.last()) { "distance is out of range. distance: $distance, range: 0.0 .. ${distances.last()}" }

        // The last index not beyond the distance is chosen, so the next cumulative value is
        // strictly larger and the denominator below is never zero, even after zero-length edges.
        val fromStationIndex = distances.indexOfLast { distance >= it }
        // The end point has no following edge to interpolate along.
        if (fromStationIndex == endPointIndex)
            return fromStationIndex.toDouble()

        val startDistance = distances[fromStationIndex]
        val endDistance = distances[fromStationIndex + 1]

        return fromStationIndex + ((distance - startDistance) / (endDistance - startDistance))
    }

    /**
     * Each Edge is one segment between adjacent points, and the init block rejects any index pair
     * that is not consecutive.
     */
    class Edge(
        val fromPointIndex: Int,
        val toPointIndex: Int,
        val duration: Double,

        val length: Double,

        val edgeType: EdgeType,
        val floor: Int? = null,
    ) {
        init {
            require(toPointIndex == fromPointIndex + 1) {
                "toPoint must be equal to fromPoint + 1. fromPoint: $fromPointIndex, toPoint: $toPointIndex"
            }
        }

        val fromPoint = RoutePoint(fromPointIndex)
        val toPoint = RoutePoint(toPointIndex)

        override fun toString() =
            "Edge(" +
            "fromPoint=$fromPointIndex, " +
            "toPointIndex=$toPointIndex, " +
            "edgeType=$edgeType, " +
            "length=$length, " +
            "fromPoint=$fromPoint, " +
            "toPoint=$toPoint" +
            ")"

        fun toShortString() = "$fromPointIndex..$toPointIndex"

        val properties get() = EdgeProperties(duration, edgeType, floor)
    }

    data class PointedEvent(val point: Double, val event: RouteEvent)

    enum class EdgeType {
        Walk,
        Drive,
        Inaccessible,
        Stairs,
        Virtual;
    }

    data class EdgeProperties(
        val duration: Double,
        val edgeType: EdgeType,
        val floor: Int? = null,
    )

    /**
     * Checks that the point is in range, then binary-searches the per-index RoutePoint list and
     * converts the raw index with toBinarySearchResult.
     */
    internal fun binarySearchPoint(point: Double) =
        requireInPointsRange(point)
            .let { fracPoints.binarySearch(point).toBinarySearchResult() }

    private val fracPoints = pointsLocations.indices.map { RoutePoint(it) }
}

/**
 * Builds a prefix-sum array: slot 0 stays 0.0, each later slot adds differenceTo(i), and negatives
 * are rejected.
 */
private fun accumulateArray(size: Int, differenceTo: (Int) -> Double): DoubleArray {
    val array = DoubleArray(size)
    for (i in 1..<size) {
        val difference = differenceTo(i)
        require(difference >= 0) {
            "Difference must not be negative. accepted differnece of $difference to $i."
        }

        array[i] = array[i - 1] + difference
    }

    return array
}
