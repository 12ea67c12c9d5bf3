/*
 * Maps a position onto a route, giving a route point and a location. Each edge gets a score: the
 * distance in meters from the position to the edge's nearest point. The edge with the lowest score
 * wins, and the position is projected onto it as a fraction of its length. edge.pointAt turns that
 * fraction into a route point, and locationAt turns the point into a NavLocation. Nothing is
 * stored between calls.
 */
package il.co.jaldaza.navigation.logic

import il.co.jaldaza.navigation.data.AccuracyLocation
import il.co.jaldaza.navigation.data.LatLng
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.data.geoDistanceMeter
import il.co.jaldaza.navigation.data.leastMetersTo
import kotlin.math.hypot

internal fun Route.locationClosestTo(
  position: AccuracyLocation,
  edge: Route.Edge
): NavLocation = locationAt(pointClosestTo(position, edge))

/**
 * Accepts every edge, so the whole route is searched.
 */
internal fun Route.locationClosestTo(position: AccuracyLocation): NavLocation =
  locationAt(pointClosestTo(position) { true })

internal fun Route.pointClosestTo(
  position: AccuracyLocation,
  filterEdge: (edge: Route.Edge) -> Boolean = { true }
): Double = calcClosestRoutePoint(position, filterEdge)

/**
 * Projects onto the given edge only, even when another edge lies closer.
 */
internal fun Route.pointClosestTo(
  position: AccuracyLocation,
  edge: Route.Edge
): Double = calcClosestPointOnEdge(edge, position)

internal fun Route.leastMetersTo(position: AccuracyLocation): Double =
  position.leastMetersTo(locationClosestTo(position))

private fun Route.calcClosestRoutePoint(
  position: AccuracyLocation,
  filter: (edge: Route.Edge) -> Boolean
): Double = calcClosestPointOnEdge(calcClosestEdge(position, filter), position)

private fun Route.calcClosestPointOnEdge(
  edge: Route.Edge,
  position: AccuracyLocation,
): Double = edge.pointAt(calcFractionOnLocationLine(
  position,
  locationAt(edge.fromPoint),
  locationAt(edge.toPoint)
))

/**
 * Edges rejected by the filter score positive infinity, so one wins only when every edge is
 * rejected. An empty edge list throws Error.
 */
private fun Route.calcClosestEdge(
  position: AccuracyLocation,
  filter: (edge: Route.Edge) -> Boolean
): Route.Edge = edges.minByOrNull { edge ->
  if (filter(edge)) {
    calcEdgeDistanceWeight(
      position,
      locationAt(edge.fromPoint),
      locationAt(edge.toPoint)
    )
  } else Double.POSITIVE_INFINITY
} ?: throw Error("Route should has at least one edge")

private fun calcFractionOnLocationLine(
  position: AccuracyLocation,
  start: NavLocation,
  end: NavLocation
): Double {
  val (px, py) = position
  val (x1, y1) = start
  val (x2, y2) = end
  val (projectedX, projectedY) = closestPointOnLineSegment(px, py, x1, y1, x2, y2)
  // Fraction of the edge length at the projection. For edge (0,0)-(2,2) and position (2,0), the
  // projection is (1,1), so hypot(1,1)/hypot(2,2) = 0.5.
  return hypot(projectedX - x1, projectedY - y1) / hypot(x2 - x1, y2 - y1)
}

private operator fun LatLng.component1(): Double = lat

private operator fun LatLng.component2(): Double = lng

// No altitude data is available, so every point is treated as altitude 0
private operator fun LatLng.component3(): Double = 0.0

private fun calcEdgeDistanceWeight(
  position: AccuracyLocation,
  start: LatLng,
  end: LatLng
): Double {
  val (px, py, pAlt) = position
  val (x1, y1, alt1) = start
  val (x2, y2, alt2) = end
  val (projectedX, projectedY) = closestPointOnLineSegment(px, py, x1, y1, x2, y2)
  val fraction = hypot(projectedX - x1, projectedY - y1) / hypot(x2 - x1, y2 - y1)
  // altitude of the projected point is interpolated between the edge ends
  val pointAlt = alt1 + (alt2 - alt1) * fraction
  // The score is geoDistanceMeter from the position to its projection. Both LatLng ends have
  // altitude 0, so pointAlt is 0 too.
  return geoDistanceMeter(px, py, pAlt, projectedX, projectedY, pointAlt)
}

// Find a point on a line segment (line segment defined by the line through
// <x1, y1> and <x2, y2> with ends at <x1, y1> and <x2, y2>) that is
// closest to the point <px, py>
private fun closestPointOnLineSegment(px:Double,py:Double, x1:Double,y1:Double, x2:Double,y2:Double):DoubleArray {
  val pointInLine = closestPointOnStraightLine(px, py, x1, y1, x2, y2)

  // clip to segment
  pointInLine[0] = makeBetween(pointInLine[0], x1, x2)
  pointInLine[1] = makeBetween(pointInLine[1], y1, y2)

  return pointInLine
}

private fun closestPointOnStraightLine(
  px: Double, py: Double,
  x1: Double, y1: Double,
  x2: Double, y2: Double
): DoubleArray {
  return when {
    // A horizontal or vertical line takes the position's other coordinate directly, which keeps
    // invB from dividing by zero.
    y1 == y2 -> doubleArrayOf(px, y1)
    x1 == x2 -> doubleArrayOf(x1, py)
    else -> {
      // The line is x + invB*y + invC = 0. The result subtracts the position's offset along the
      // normal (1, invB), divided by d.
      val invB = (x1 - x2) / (y2 - y1)
      val invC = -x1 - invB * y1
      val d = 1 + invB * invB

      doubleArrayOf(
        ((invB * px - py) * invB - invC) / d,
        (-invB * (invC + px) + py) / d
      )
    }
  }
}

private fun length2(x:Double, y:Double): Double {
  return x * x + y * y
}

private fun makeBetween(
  value: Double,
  x1: Double,
  x2: Double
): Double {
  val max = if (x1 > x2) x1 else x2
  val min = if (x1 > x2) x2 else x1
  return when {
    value > max -> max
    value < min -> min
    else -> value
  }
}
