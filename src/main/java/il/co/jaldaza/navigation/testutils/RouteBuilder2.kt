/*
 * Builds a Route from a block that adds points in order, opens direction steps and attaches events
 * at the latest point. Each point records the edge type and floor current when it was added, which
 * describe the edge reaching it. At build time, each step is closed at the next start or at the
 * last point. Edge durations come from the distance function, and defaults fill in the origin, the
 * destination and an opening step.
 */
package il.co.jaldaza.navigation.testutils

import il.co.jaldaza.navigation.data.InstructionEvent
import il.co.jaldaza.navigation.data.LabeledLocation
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.NavigationDirection
import il.co.jaldaza.navigation.data.ParkingDirection
import il.co.jaldaza.navigation.data.PlaceReference
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.data.RoutePoint
import il.co.jaldaza.navigation.data.metersTo

/**
 * distance gives each edge's duration from the earlier point to the later one; instances come only
 * from the companion build.
 */
class RouteBuilder2 private constructor(private val distance: NavLocation.(NavLocation) -> Double) {
    var destination: PlaceReference? = null

    /**
     * @see Route.EdgeProperties.floorBefore
     */
    var floor: Int? = null
    var origin: PlaceReference? = null

    /**
     * @see Route.EdgeType
     * @see Route.EdgeProperties.edgeTypeBefore
     */
    var edgeType = Route.EdgeType.Walk
    private val points = mutableListOf<BuilderPoint>()
    /**
     * Holds pairs of point index and the direction starting there, in non-decreasing index order
     * because each start uses the latest point.
     */
    private val directionStarts = mutableListOf<Pair<Int, NavigationDirection>>()
    private val events = mutableListOf<Route.PointedEvent>()

    fun point(lat: Double, lng: Double) {
        points += BuilderPoint(
            location = NavLocation(lat, lng),
            edgeTypeBefore = edgeType,
            floorBefore = floor,
            index = points.lastIndex + 1,
        )
    }

    /**
     * Some direction must start in the origin.
     * If it's not called at the origin the builder starts a step there automatically with
     * [il.co.jaldaza.navigation.data.NavigationDirection.Fixed].
     */
    fun startStep(direction: NavigationDirection) {
        // A step begins at the most recently added point, or at index 0 before any point exists.
        val startIndex = points.lastIndex.coerceAtLeast(0)
        // Only a second start at the same point is refused.
        if (directionStarts.isNotEmpty() && directionStarts.last().first == startIndex) error("Step already started.")
        directionStarts += startIndex to direction
    }

    fun event(instructionEvent: InstructionEvent) {
        if (points.isEmpty()) error("not point has been specified")
        // The event is placed at the latest point, so call this right after adding the point it
        // belongs to.
        events += Route.PointedEvent(points.lastIndex.toRoutePoint(), instructionEvent)
    }

    private fun build(): Route {
        check(points.size >= 2) { "there must be at least 2 points." }
        // if there's no directionStart in the origin, put one there.
        if (directionStarts.isEmpty() || directionStarts.first().first > 0) {
            val initialDirectionStart = 0 to NavigationDirection.Fixed("Start navigating", "(builder message)")
            directionStarts.add(0, initialDirectionStart)
        }
        // close last step at the last location.
        val destinationPoint = points.lastIndex
        // A step starting at the final point would have no edges, so it is dropped; with two or
        // more points, the start at index 0 always remains.
        directionStarts.removeAll { (startPoint, _) -> startPoint == destinationPoint }
        // The trailing null lets the last start pair with the destination: starts at 0 and 3 over
        // six points give steps 0..3 and 3..5.
        val steps = (directionStarts.asSequence<Pair<Int, NavigationDirection>?>() + null)
            .zipWithNext { startData, nextData ->
                val (p1, d1) = startData!!
                val p2 = nextData?.first
                object {
                    val start = p1
                    val end = p2 ?: destinationPoint
                    val direction = d1
                }
            }.toList()

        val origin = this.origin ?: LabeledLocation(
            location = points.first().location,
            label = "builder-origin",
            floorId = null,
        )
        val destination = this.destination ?: LabeledLocation(
            location = points.last().location,
            label = "builder-destination",
            floorId = null,
        )
        return Route(
            origin = origin,
            destination = destination,
            pointsLocations = points.map { it.location },
            edges = steps.flatMap { step ->
                points.slice(step.start..step.end).zipWithNext { p1, p2 ->
                    Route.EdgeProperties(
                        duration = p1.location.distance(p2.location),
                        edgeType = p2.edgeTypeBefore,
                        floor = p2.floorBefore
                    )
                }
            },
            directions = steps.associate { RoutePoint(it.end) to it.direction },
            popups = events,
            parkingPoint = steps
                .firstOrNull { it.direction is ParkingDirection }
                ?.let { it.end.toRoutePoint() },
            distance = distance,
        )
    }

    private class BuilderPoint(
        val location: NavLocation,
        val edgeTypeBefore: Route.EdgeType,
        val floorBefore: Int?,
        val index: Int,
    )

    companion object {
        fun build(
            distance: NavLocation.(NavLocation) -> Double = NavLocation::metersTo,
            action: RouteBuilder2.() -> Unit,
        ): Route {
            // By default, durations are whatever metersTo returns between consecutive points.
            return RouteBuilder2(distance).apply(action).build()
        }
    }
}

private fun Int.toRoutePoint(): Double = RoutePoint(this)
