/*
 * Turns a ShapeRoute into map shapes on a ShapesFactory: coloured polylines for the path, markers
 * where the floor changes and a parking marker. Routes address positions as fractional indices
 * into pointsLocations, which locationAt interpolates and locationsBetween expands into polyline
 * vertices. Edges are grouped into runs of equal keys by chunkedBy, so each run becomes one
 * polyline or one floor boundary. Optional selectFloor callbacks are bound to a floor and attached
 * as marker click values.
 */
package il.co.jaldaza.gravezShapes

import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.map.Color
import il.co.jaldaza.map.Rectangle
import il.co.jaldaza.map.ShapeFactoryOptions
import il.co.jaldaza.map.ShapesFactory
import kotlin.math.max
import kotlin.math.min

fun gravezCustomImages(): Collection<String> = GravezCustomImages.all


/**
 * Draws in a fixed order: path first, then floor-move markers, then the parking marker.
 */
fun ShapesFactory.shapeRoute(route: ShapeRoute, selectFloor: ((Int?) -> Unit)? = null) {
	shapeRoutePath(route)
	shapeRouteFloorMoves(route, selectFloor)
	shapeRouteParking(route)
}

fun ShapesFactory.shapeDestinationMarker(location: GeoLocation, floor: Int?, selectFloor: ((Int?) -> Unit)? = null) {
	// The pivot (0.5, 1.0) anchors the pin at its bottom centre. The marker is clickable only when
	// both a floor and a callback exist.
	draw(
		ShapeFactoryOptions.Marker(
			imageId = GravezCustomImages.jaldazaDestinationImage,
			relativeBounds = Rectangle.ofSize(21.25, 34.0).forPivot(relativeX = 0.5, relativeY = 1.0),
			location = location,
			floor = floor,
			clickValue = if (floor != null && selectFloor != null) selectFloor.curry(floor) else null,
		)
	)
}

/**
 * Binds one argument so a floor-taking callback becomes a no-argument click value.
 */
private fun <T, R> ((T) -> R).curry(param: T): () -> R = { this(param) }

private fun ShapesFactory.shapeRouteParking(route: ShapeRoute) {
	val parkingPoint = route.parkingPoint
	if (parkingPoint != null) {
		val location = route.locationAt(parkingPoint)

		draw(
			ShapeFactoryOptions.Marker(
				imageId = GravezCustomImages.routeParking,
				relativeBounds = Rectangle.ofSize(20.0, 20.0),
				location = location,
			)
		)
	}
}

/**
 * Neighbouring chunks always have different floor keys, so floor0 and floor1 are never both null.
 * If one is null, the other is a floor.
 */
private fun ShapesFactory.shapeRouteFloorMoves(route: ShapeRoute, selectFloor: ((Int?) -> Unit)?) {
	class FloorMove(val location: GeoLocation, val floor0: Int?, val floor1: Int?)

	val floors = route.edges
		.chunkedBy { it.floor }
		.zipWithNext { thisChunk, nextChunk ->
			val (floor0, thisEdges) = thisChunk
			val (floor1) = nextChunk

			// The move sits at the end of the earlier run, where the route leaves that floor.
			val location = route.locationAt(thisEdges.last().toPoint)

			FloorMove(
				location = location,
				floor0 = floor0,
				floor1 = floor1,
			)
		}

	for (moves in floors) {
		fun drawMoveMarker(imageId: String, floor: Int?, onSelect: (() -> Unit)?) = draw(
			ShapeFactoryOptions.Marker(
				imageId = imageId,
				relativeBounds = Rectangle.ofSize(20.0, 20.0),
				location = moves.location,
				floor = floor,
				clickValue = onSelect,
			)
		)

		when {
			// Entering from an unfloored part: the marker belongs to no floor, and clicking it
			// selects the floor being entered.
			moves.floor0 == null -> drawMoveMarker(
				imageId = GravezCustomImages.pathEnter,
				floor = null,
				onSelect = if (selectFloor != null) selectFloor.curry(moves.floor1) else null,
			)
			moves.floor1 == null -> drawMoveMarker(
				imageId = GravezCustomImages.pathExit,
				floor = null,
				onSelect = if (selectFloor != null) selectFloor.curry(moves.floor0) else null,
			)
			else -> {
				// For example, a move from floor 3 to 1 gives an up marker on floor 1 that selects
				// 3, and a down marker on floor 3 that selects 1.
				val floorStart = min(moves.floor0, moves.floor1)
				val floorEnd = max(moves.floor0, moves.floor1)
				drawMoveMarker(
					imageId = GravezCustomImages.pathUp,
					floor = floorStart,
					onSelect = if (selectFloor != null) selectFloor.curry(floorEnd) else null,
				)
				drawMoveMarker(
					imageId = GravezCustomImages.pathDown,
					floor = floorEnd,
					onSelect = if (selectFloor != null) selectFloor.curry(floorStart) else null,
				)
			}
		}
	}
}

private fun ShapesFactory.shapeRoutePath(route: ShapeRoute) {
	// Data-class equality makes a run continue only while both path type and floor match. Stairs
	// and Inaccessible share a path type, so their neighbouring edges merge into one run.
	data class SplitPathProperties(
		val pathType: RoutePathType,
		val floor: Int?,
	) {
		constructor(edge: ShapeRoute.Edge) : this(
			pathType = edge.edgeType.pathTypeOf(),
			floor = edge.floor,
		)
	}

	route.edges
		.chunkedBy(::SplitPathProperties)
		// Virtual segments are drawn before all others
		.sortedBy { (pathProperties) -> if (pathProperties.pathType == RoutePathType.Virtual) 0 else 1 }
		.forEach { (pathProperties, edges) ->
			val (pathType, floor) = pathProperties
			// One polyline spans from the first edge's start to the last edge's end.
			val locations = route.locationsBetween(edges.first().fromPoint, edges.last().toPoint)
			val pathColor = pathType.color
			val pathFragments = pathType.fragments

			draw(
				ShapeFactoryOptions.Polyline(
					pathColor,
					pathType.width,
					pathType.borderColor,
					pathType.borderWidth,
					locations,
					pathFragments,
					floor,
				)
			)
		}
}


fun String.color() = Color.parse(this)

/**
 * The when is exhaustive, so a new EdgeType must be mapped here before this compiles.
 */
fun ShapeRoute.EdgeType.pathTypeOf(): RoutePathType {
	return when (this) {
		ShapeRoute.EdgeType.Walk -> RoutePathType.WalkAccessible
		ShapeRoute.EdgeType.Drive -> RoutePathType.Drive
		ShapeRoute.EdgeType.Inaccessible, ShapeRoute.EdgeType.Stairs -> RoutePathType.WalkInaccessible
		ShapeRoute.EdgeType.Virtual -> RoutePathType.Virtual
	}
}

/**
 * The integer part picks a vertex, and the fraction interpolates linearly toward the next one. For
 * example, 2.25 lies a quarter of the way from vertex 2 to vertex 3.
 */
private fun ShapeRoute.locationAt(point: Double): GeoLocation {
	requireInPointsRange(point)

	val pointInt = point.toInt()
	val pointFrac = point - pointInt
	return if (pointFrac == 0.0) {
		pointsLocations[pointInt]
	} else {
		val locationZero = pointsLocations[pointInt]
		val locationOne = pointsLocations[pointInt + 1]

		GeoLocation(
			lat = locationZero.lat + (locationOne.lat - locationZero.lat) * pointFrac,
			lng = locationZero.lng + (locationOne.lng - locationZero.lng) * pointFrac,
		)
	}
}

private fun ShapeRoute.requireInPointsRange(point: Double) {
	// Throws IllegalArgumentException for points outside 0 to size.
	require(point in 0.0..pointsLocations.size.toDouble()) {
		"point is out of range. point: $point, range: ${pointsLocations.indices}$"
	}
}

private fun ShapeRoute.binarySearchPoint(point: Double): BinarySearchResult {
	requireInPointsRange(point)

	// Searches the vertex indices 0.0 to size-1 as doubles, so an exact hit finds that index.
	return DoubleArray(pointsLocations.size) { it.toDouble() }
		.asList()
		.binarySearch(point)
		.toBinarySearchResult()
}

private fun ShapeRoute.locationsBetween(from: Double, to: Double): List<GeoLocation> {
	require(from < to) {
		"from >= to. from: $from, to: $to"
	}
	requireInPointsRange(to)

	val fromLimit = binarySearchPoint(from).after()
	val toLimit = binarySearchPoint(to).before()

	// With no vertex index inside the limits, only the two interpolated endpoints are returned.
	return if (fromLimit > toLimit) {
		listOf(locationAt(from), locationAt(to))
	} else {
		ArrayList<GeoLocation>().apply {
			// Interpolated endpoints are added only when they differ from the bounding vertex
			// indices.
			if (from < fromLimit) {
				add(locationAt(from))
			}
			addAll(pointsLocations.subList(fromLimit, toLimit + 1))
			if (toLimit < to) {
				add(locationAt(to))
			}
		}
	}
}

private fun Rectangle.forPivot(relativeX: Double, relativeY: Double): Rectangle {
	return Rectangle.ofSize(width, height, width * relativeX, height * relativeY)
}

/**
 * Each chunk is keyed by its first element's key. keySelector runs twice per adjacent pair.
 */
private fun <K, T> List<T>.chunkedBy(keySelector: (T) -> K): List<Pair<K, List<T>>> {
	return chunkedWhile(
		isContinuation = { previous, next -> keySelector(previous) == keySelector(next) },
		transform = { chunk -> keySelector(chunk.first()) to chunk },
	)
}

// Splits the list into runs of neighbours for which isContinuation holds, transforming each run
private inline fun <T, R> List<T>.chunkedWhile(isContinuation: (T, T) -> Boolean, transform: (List<T>) -> R): List<R> {
	return when (size) {
		0 -> emptyList()
		1 -> listOf(transform(listOf(first())))
		else -> {
			// chunkStart and index bound the current run. For example, floors [1,1,2,null] give
			// runs [1,1], [2] and [null].
			var chunkStart = 0
			val chunks = ArrayList<R>()
			val iterator = iterator()
			var last = iterator.next()
			var index = 1
			while (iterator.hasNext()) {
				val value = iterator.next()
				if (!isContinuation(last, value)) {
					// Each run is a subList view of this list, not a copy.
					chunks.add(transform(subList(chunkStart, index)))
					chunkStart = index
				}
				index++
				last = value
			}
			// The last run is never closed inside the loop, so it is added here.
			chunks.add(transform(subList(chunkStart, size)))
			chunks
		}
	}
}
