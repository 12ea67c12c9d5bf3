/*
 * Turns a navigation route into drawable map data: line segments styled by travel mode and floor,
 * plus markers for floor changes, the parking point and, optionally, the destination. routeViewing
 * is the entry point. It calls the shaping helpers, which use Route extensions to turn fractional
 * point positions into coordinates by interpolation. A marker's floor action can be written as a
 * string such as "Flip(1,out)" and read back with FloorAction.parse.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.maps

import il.co.jaldaza.cemeterynavigation.ui.vm.utils.maps.RouteViewing.MarkerImageId
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.logic.locationAt
import il.co.jaldaza.navigation.logic.locationsBetween

data class RouteViewing(
    val paths: List<Path>,
    val markers: List<Marker>
) {
    companion object {
        val pathStyles: List<PathStyle> = RoutePathType.values().map { it.style }
    }

    data class Path(
        val path: List<NavLocation>,
        val style: PathStyle,
        val floor: Int? = null
    ) {
        /**
         * Derived from the style name with enum valueOf, so constructing a Path throws
         * IllegalArgumentException when the style's name is not exactly one of the PathType
         * constants.
         */
        val pathType = PathType.valueOf(style.name)
    }

    data class PathStyle(
        val name: String,
        val isDotted: Boolean,
        val colour: String,
        val outlineColour: String,
        val lineWidth: Double,
        val zIndex: Double
    )

    enum class PathType {
        Drive,
        WalkAccessible,
        WalkInaccessible,
        Virtual;

        companion object {
            val values: List<PathType> = PathType.values().toList()
        }
    }

    /**
     * In this file, bringToTop is set only on the destination marker.
     */
    data class Marker(
        val imageId: MarkerImageId,
        val position: NavLocation,
        val floor: Int? = null,
        val floorSelection: FloorAction? = null,
        val bringToTop: Boolean = false
    )

    enum class MarkerImageId(val imageName: String) {
        PathEnter("path_entrance"),
        PathExit("path_entrance"),
        PathUp("path_up"),
        PathDown("path_down"),
        DestinationImage("path_destination"),
        RouteParking("path_parking")
    }

    sealed class FloorAction {
        companion object {
            // Matches e.g. "Select(2)" or "Flip(1,out)"; "out" stands for no floor.
            private val regex = Regex("([a-zA-Z]+)\\((-?\\d+|out)(,(-?\\d+|out))?\\)")

            private fun toFloorInt(string: String) = if (string == "out") null else string.toInt()

            private fun toFloorString(floor: Int?): String = floor?.toString() ?: "out"

            /**
             * Spaces are removed first, so "Flip(1, out)" parses as Flip(1, null). Group 3 is the
             * optional comma part, so the second floor is in group 4, and Select ignores any
             * second floor. Flip without a second floor fails in toInt with NumberFormatException.
             * An unknown prefix, or a string the regex does not match whole, throws
             * IllegalArgumentException.
             */
            fun parse(string: String): FloorAction {
                val s = string.replace(" ", "")
                return regex.matchEntire(s)?.groupValues?.let { group ->
                    val prefix = group[1]
                    when (prefix) {
                        "Select" -> Select(toFloorInt(group[2]))
                        "Flip" -> Flip(toFloorInt(group[2]), toFloorInt(group[4]))
                        else -> throw IllegalArgumentException("Unexpected prefix '$prefix'.")
                    }
                } ?: throw IllegalArgumentException("Bad format. string: $string")
            }

            /**
             * Catches any Throwable from parse, prints it to standard output and returns null.
             */
            fun parseOrNull(string: String): FloorAction? =
                try {
                    FloorAction.parse(string)
                } catch (exception: Throwable) {
                    println(exception)
                    null
                }
        }

        /**
         * toString writes the format that parse reads, so Flip(null, 2) becomes "Flip(out,2)" and
         * parses back to an equal value.
         */
        data class Flip(val firstFloor: Int?, val secondFloor: Int?) : FloorAction() {
            override fun toString(): String {
                return "Flip(${toFloorString(this.firstFloor)},${toFloorString(this.secondFloor)})"
            }
        }

        data class Select(val floor: Int?) : FloorAction() {
            override fun toString(): String {
                return "Select(${toFloorString(this.floor)})"
            }
        }
    }
}

/**
 * Markers come in this order: floor moves first, then parking if the route has a parking point,
 * then the destination when includeDestination is true.
 */
fun routeViewing(route: Route, includeDestination: Boolean): RouteViewing {
    return RouteViewing(
        shapeRoutePath(route),
        shapeRouteFloorMoves(route) +
            listOfNotNull(shapeRouteParking(route)) +
            listOfNotNull(if (includeDestination) shapeDestinationMarker(route) else null)
    )
}

private fun shapeDestinationMarker(location: NavLocation, floor: Int?): RouteViewing.Marker =
    RouteViewing.Marker(
        imageId = MarkerImageId.DestinationImage,
        position = location,
        floor = floor,
        floorSelection = RouteViewing.FloorAction.Select(floor),
        bringToTop = true,
    )

/**
 * Uses the last point location and the last edge's floor; last() throws NoSuchElementException if
 * either list is empty.
 */
private fun shapeDestinationMarker(route: Route): RouteViewing.Marker =
    shapeDestinationMarker(route.pointsLocations.last(), route.edges.last().floor)

private fun shapeRouteParking(route: Route): RouteViewing.Marker? {
    // Returns null when the route has no parking point; the parking marker is given no floor.
    val parkingPointToShow = route.parkingPoint?.let { pp -> route.locationAt(pp) } ?: return null
    return RouteViewing.Marker(
        imageId = MarkerImageId.RouteParking,
        position = parkingPointToShow,
        floor = null,
    )
}

private fun shapeRouteFloorMoves(route: Route): List<RouteViewing.Marker> {
    class FloorMove(val location: NavLocation, val floor: Int?, val nextFloor: Int?)

    // Each pair of neighbouring chunks produces one move, placed at the toPoint of the earlier
    // chunk's last edge. For example, chunks keyed null, 1 and 3 give the moves null→1 and 1→3.
    val floorMoves = route.edges
        .chunkedBy { it.floor }
        .zipWithNext { edgesListA, edgesListB ->
            FloorMove(
                floor = edgesListA.first,
                nextFloor = edgesListB.first,
                location = route.locationAt(edgesListA.second.last().toPoint),
            )
        }

    val markers = mutableListOf<RouteViewing.Marker>()
    for (move in floorMoves) {
        fun addMarker(imageId: MarkerImageId, floor: Int?, floorSelection: RouteViewing.FloorAction?) {
            markers.add(
                RouteViewing.Marker(
                    imageId = imageId,
                    position = move.location,
                    floor = floor,
                    floorSelection = floorSelection,
                )
            )
        }

        // A move from no floor onto a floor gets an entrance marker with no floor of its own.
        // Because this check comes first, a move where both floors are null also lands here.
        if (move.floor == null) {
            addMarker(MarkerImageId.PathEnter, null, RouteViewing.FloorAction.Flip(move.floor, move.nextFloor))
            continue
        }
        if (move.nextFloor == null) {
            addMarker(MarkerImageId.PathExit, null, RouteViewing.FloorAction.Flip(move.floor, move.nextFloor))
            continue
        }
        // Between two floors, two markers share one location. For 1→3 these are PathUp on floor 1
        // selecting 3 and PathDown on floor 3 selecting 1, whichever direction the route travels.
        val min = minOf(move.floor, move.nextFloor)
        val max = maxOf(move.floor, move.nextFloor)
        addMarker(MarkerImageId.PathUp, min, RouteViewing.FloorAction.Select(max))
        addMarker(MarkerImageId.PathDown, max, RouteViewing.FloorAction.Select(min))
    }
    return markers
}

private fun shapeRoutePath(route: Route): List<RouteViewing.Path> {
    // Chunks are keyed by both drawn path type and floor, so a change in either one starts a new
    // Path.
    data class SplitPathProperties(val pathType: RoutePathType, val floor: Int?) {
        constructor(edge: Route.Edge) : this(pathTypeOf(edge.edgeType), edge.floor)
    }

    // Virtual segments are placed first so the other paths are drawn over them
    val splitPaths = route.edges
        .chunkedBy { SplitPathProperties(it) }
        .sortedBy { if (it.first.pathType == RoutePathType.Virtual) 0 else 1 }
        .map { (splitPathProperties, edges) ->
            val (pathType, floor) = splitPathProperties
            // Each Path runs from the first edge's fromPoint to the last edge's toPoint. sortedBy
            // is stable, so non-virtual chunks keep their route order.
            RouteViewing.Path(
                path = route.locationsBetween(edges.first().fromPoint, edges.last().toPoint),
                style = pathType.style,
                floor = floor,
            )
        }

    return splitPaths
}

private fun pathTypeOf(edgeType: Route.EdgeType): RoutePathType = when (edgeType) {
    Route.EdgeType.Walk -> RoutePathType.WalkAccessible
    Route.EdgeType.Drive -> RoutePathType.Drive
    // Stairs and inaccessible edges share one style. The when has no else branch, so a new edge
    // type needs a branch here.
    Route.EdgeType.Inaccessible, Route.EdgeType.Stairs -> RoutePathType.WalkInaccessible
    Route.EdgeType.Virtual -> RoutePathType.Virtual
}

// Fractional points are interpolated between the two neighbouring point locations
private fun Route.locationAt(point: Double): NavLocation {
    requireInPointsRange(point)
    // The integer part selects the segment start and the remainder sets how far along it to go.
    // For example, point 2.25 with lat 10 at index 2 and lat 14 at index 3 gives lat 11. A whole
    // point returns the stored location without reading index + 1.
    val index = point.toInt()
    val fraction = point - index
    return if (fraction == 0.0) {
        pointsLocations[index]
    } else {
        val from = pointsLocations[index]
        val to = pointsLocations[index + 1]
        NavLocation(
            from.lat + (to.lat - from.lat) * fraction,
            from.lng + (to.lng - from.lng) * fraction,
        )
    }
}

private fun Route.requireInPointsRange(point: Double) {
    // Fails with IllegalArgumentException through require; each locating helper below calls it
    // before indexing.
    require(point >= 0 && point <= pointsLocations.size) {
        "point is out of range. point: $point, range: ${pointsLocations.indices}\$"
    }
}

private fun Route.binarySearchPoint(point: Double): BinarySearchResult {
    requireInPointsRange(point)
    // Searches the whole indices 0.0 to size-1 stored as doubles. Kotlin's binarySearch returns
    // the index for a whole point, and otherwise minus the insertion point minus one, e.g. -4 for
    // 2.5. The array is rebuilt on every call.
    return DoubleArray(pointsLocations.size) { it.toDouble() }
        .asList()
        .binarySearch(point)
        .toBinarySearchResult()
}

private fun Route.locationsBetween(from: Double, to: Double): List<NavLocation> {
    // from must be strictly below to, so a zero-length span is rejected.
    require(from < to) { "from >= to. from: $from, to: $to" }
    requireInPointsRange(to)
    val after = binarySearchPoint(from).after()
    val before = binarySearchPoint(to).before()
    // When no whole point lies within the span, only the two interpolated ends are
    // returned.
    return if (after > before) {
        listOf(locationAt(from), locationAt(to))
    } else {
        // With from 1.5 and to 3.2, the result is the interpolated 1.5, stored points 2 and 3,
        // then the interpolated 3.2. A whole end such as 2.0 is added once, taken from the stored
        // list.
        mutableListOf<NavLocation>().apply {
            if (from < after) add(locationAt(from))
            addAll(pointsLocations.subList(after, before + 1))
            if (before < to) add(locationAt(to))
        }
    }
}

/**
 * Returns its argument unchanged.
 */
fun color(string: String) = string
