/*
 * Extension functions on Route that turn fractional RoutePoint values into locations, distances,
 * durations, directions and edges. The whole part of a point is an index into pointsLocations, and
 * the fraction is a position along the next segment. Most functions first check the point against
 * 0..endPointIndex. They then read pointsLocations, edges or directions, or interpolate between
 * the per-index distanceAt and durationAt values of the two neighbouring indices.
 */
package il.co.jaldaza.navigation.logic

import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.NavigationDirection
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.data.RoutePoint
import il.co.jaldaza.navigation.data.bearingTo
import il.co.jaldaza.navigation.data.fracPoint
import il.co.jaldaza.navigation.data.middleLocationTo
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor

fun Route.locationsBetween(edge1: Route.Edge, edge2: Route.Edge): List<NavLocation> {
    require(edge1.fromPointIndex < edge2.toPointIndex) { "edge1 is after edge2. edge1: $edge1, edge2: $edge2" }
    // The end index is inclusive, hence the +1 passed to subList below.
    require(edge2.toPointIndex <= endPointIndex) { "edge are out of range. edge1: $edge1, edge2: $edge2, points-range: ${pointsIndexRange}" }

    return this.pointsLocations.subList(edge1.fromPointIndex, edge2.toPointIndex + 1)
}

/**
 * [from] and [to] inclusive
 */
fun Route.locationsBetween(from: RoutePoint, to: RoutePoint): List<NavLocation> {
    require(from < to) { "from >= to. from: $from, to: $to" }
    // Only to is range-checked here. from is bounded above by the check just before.
    requireInPointsRange(to)
    // fromIdx is the first whole point at or after from, and toIdx is the last whole point at or
    // before to. For example, 1.3..3.7 gives 2 and 3, which yields [loc(1.3), p2, p3, loc(3.7)].
    val fromIdx = (binarySearchPoint(from).after())
    val toIdx = (binarySearchPoint(to).before())
    // Both ends lie inside one segment with no whole point between them, as in 1.2..1.8, so only
    // the two interpolated ends are returned.
    return if (fromIdx > toIdx) {
        listOf(locationAt(from), locationAt(to))
    } else {
        mutableListOf<NavLocation>().apply {
            // Skipped when from sits exactly on a point, so that location is not added twice.
            if (from.fracPoint < fromIdx) add(locationAt(from))
            addAll(pointsLocations.subList(fromIdx, toIdx + 1))
            if (toIdx < to.fracPoint) add(locationAt(to))
        }
    }
}

fun Route.locationAt(point: RoutePoint): NavLocation {
    requireInPointsRange(point)
    // Truncation acts as floor for the non-negative points allowed here, so 2.25 gives index 2 and
    // fraction 0.25.
    val prevPoint = point.fracPoint.toInt()
    val frac = point.fracPoint - prevPoint
    return locationAt(prevPoint, frac)
}

private fun Route.locationAt(point: Int, fraction: RoutePoint): NavLocation =
    when {
        // A whole point is read directly. This also keeps the end point from reading
        // pointsLocations[point + 1] past the last location.
        fraction == 0.0 -> pointsLocations[point]
        else -> pointsLocations[point].middleLocationTo(pointsLocations[point + 1], fraction)
    }

/**
 * abs makes the argument order irrelevant.
 */
internal fun Route.distanceBetweenPoints(point1: Double, point2: Double) =
    abs(distanceAt(point1) - distanceAt(point2))

internal fun Route.durationBetweenPoints(point1: Double, point2: Double) =
    abs(durationAt(point1) - durationAt(point2))

fun Route.directionPointOfPoint(point: RoutePoint): RoutePoint =
    directions.keys
        .firstOrNull { point <= it }
        ?: throw RuntimeException("cannot find direction for point $point. pointsRange: $pointsIndexRange, directions are at: ${directions.keys}")

fun Route.directionAt(point: RoutePoint): NavigationDirection =
    directions.getValue(directionPointOfPoint(point))

fun Route.directionAt(edge: Route.Edge): NavigationDirection =
    directionAt(edge.toPoint)

fun Route.requireInPointsRange(point: RoutePoint, parameterName: String = "point") {
    require(point in 0.0..(endPointIndex.toDouble())) { getPointOutOfRangeMessage(parameterName, point) }
}

fun Route.requireInPointsRange(point: Int, parameterName: String = "point") {
    require(point in 0..endPointIndex) { getPointOutOfRangeMessage(parameterName, point) }
}

private fun Route.getPointOutOfRangeMessage(parameterName: String, point: Any): String {
    return "$parameterName is out of points range. $parameterName: $point, pointsRange: $pointsIndexRange"
}

fun Route.edgeAt(point: RoutePoint): Route.Edge {
    requireInPointsRange(point)
    val prevPoint = point.toInt()
    // The end point itself maps onto the last edge. With endPointIndex 5, a point of 5.0 gives
    // edges[4].
    val edgeIdx = prevPoint.coerceAtMost(endPointIndex - 1)
    return edges[edgeIdx]
}

fun Route.bearingOf(edge: Route.Edge): Float {
    // Both ends are truncated to whole indices, so the bearing runs between stored locations.
    val from = edge.fromPoint.fracPoint.toInt()
    val to = edge.toPoint.fracPoint.toInt()
    requireEdgeInRoute(from, to)
    return pointsLocations[from].bearingTo(pointsLocations[to])
}

private fun Route.requireEdgeInRoute(from: Int, to: Int) {
    if (from < 0 || endPointIndex < from)
        throw IllegalArgumentException("The edge is out of the points range. pointsRange: ${pointsIndexRange}, edge from $from to $to.")
}

/** Interpolates between the distances of the points around [point]. */
fun Route.distanceAt(point: RoutePoint): Double {
    requireInPointsRange(point)
    // On a whole point, floor and ceil coincide and the stored value is returned. At 2.5, with
    // distances of 100 and 160, the result is 130.
    val floor = floor(point)
    val ceil = ceil(point)
    val floorVal = distanceAt(floor.toInt())
    val ceilVal = distanceAt(ceil.toInt())
    return floorVal + (ceilVal - floorVal) * (point - floor)
}

/** Interpolates between the durations of the points around [point]. */
fun Route.durationAt(point: RoutePoint): Double {
    requireInPointsRange(point)
    val floor = floor(point)
    val ceil = ceil(point)
    val floorVal = durationAt(floor.toInt())
    val ceilVal = durationAt(ceil.toInt())
    return floorVal + (ceilVal - floorVal) * (point - floor)
}

fun Route.distanceAtEnd(edge: Route.Edge) =
    distanceAt(edge.toPoint)

fun Route.distanceAtStart(edge: Route.Edge) =
    this.distanceAt(edge.fromPoint)

fun Route.Edge.pointAt(fraction: RoutePoint): RoutePoint {
    require(fraction in 0.0..1.0) { "fraction must be in 0..1. fraction: $fraction" }
    // The result is fromPoint plus the fraction, so 0.4 on an edge from 3 gives 3.4.
    return RoutePoint(this.fromPoint.fracPoint + fraction)
}

/**
 * Sums the per-edge durations, while distance is read from the stored total.
 */
fun Route.calcDuration() = edges.sumOf { it.duration }

fun Route.calcDistance() = totalDistance
