/*
 * Draws map shapes that live only as long as a given Lifetime: the user's location marker, the
 * route with an optional debug overlay, the saved parking marker, debug position markers and the
 * destination marker. Shapes made through shape, or through a factory wrapped by withLifetime, are
 * removed when their Lifetime ends. LiveData observers bound to that same Lifetime push new
 * positions and bearings into each shape's mutator, so the shapes update in place rather than
 * being redrawn.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.statuses.parkingStatus.ParkingLocationStatus
import il.co.jaldaza.cemeterynavigation.ui.debugPreferences_mapDebug
import il.co.jaldaza.cemeterynavigation.ui.toGeoLocation
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.maps.chunkedBy
import il.co.jaldaza.gravezShapes.ShapeRoute
import il.co.jaldaza.gravezShapes.shapeDestinationMarker
import il.co.jaldaza.gravezShapes.shapeRoute
import il.co.jaldaza.kmp.reactive.Lifetime
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.reactive.observeDisposing
import il.co.jaldaza.kmp.reactive.scopeDispose
import il.co.jaldaza.map.Color
import il.co.jaldaza.map.MyLocationShapeMutator
import il.co.jaldaza.map.Rectangle
import il.co.jaldaza.map.ShapeFactoryOptions
import il.co.jaldaza.map.ShapeHandle
import il.co.jaldaza.map.ShapesFactory
import il.co.jaldaza.navigation.data.AccuracyLocation
import il.co.jaldaza.navigation.data.BuildingDirection
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.ParkingDirection
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.logic.directionAt
import il.co.jaldaza.navigation.logic.locationsBetween

fun <Mutator> ShapesFactory.shape(
    disposeScope: Lifetime,
    options: ShapeFactoryOptions<out Mutator>
): ShapeHandle<Mutator> {
    // The shape is drawn at once, and its removal is registered on the scope, so callers never
    // need to remove the handle themselves.
    return drawWithHandle(options)
        .also { disposeScope.doOnLifetimeEnd { it.remove() } }
}

fun ShapesFactory.withLifetime(
    disposeScope: Lifetime,
): ShapesFactory {
    // Every shape drawn through the returned factory, including by the extensions below, is
    // removed when disposeScope ends.
    return object : ShapesFactory {
        override fun <Mutator> drawWithHandle(options: ShapeFactoryOptions<out Mutator>): ShapeHandle<Mutator> {
            // Delegates to the wrapped factory, not to this object
            return this@withLifetime.shape(disposeScope, options)
        }
    }
}

// Draw the user location
fun shapeMyLocation(
    lifetime: Lifetime,
    factory: ShapesFactory,
    myLocation: LiveData<out AccuracyLocation?>,
    myBearing: LiveData<Double?>
) {
    val shapeOptions = ShapeFactoryOptions.MyLocation(
        markerImageId = NavMapCustomImages.myLocationImage,
        markerRelativeBounds = Rectangle.ofSize(50.0, 50.0),
        circleColor = Color.BLUE.withAlpha(0.15f),
        circleBorderColor = Color.BLUE.withAlpha(0.25f),
    )
    val shapeHandle = factory.shape(lifetime, shapeOptions)
    val myLocationMutator = shapeHandle.mutator
    // A null location hides the marker instead of removing it, so the same handle is reused when a
    // fix arrives again.
    myLocation.observe(lifetime) { locationAccuracyData ->
        if (locationAccuracyData == null) {
            shapeHandle.setVisible(false)
        } else {
            shapeHandle.setVisible(true)
            myLocationMutator.animateLocation(locationAccuracyData.toGeoLocation())
            myLocationMutator.animateAccuracy(locationAccuracyData.accuracy)
        }
    }
    // A null bearing leaves the last bearing in place.
    myBearing.observe(lifetime) { bearing ->
        if (bearing != null) {
            myLocationMutator.animateBearing(bearing.toFloat())
        }
    }
}

// Draw the route
fun ShapesFactory.shapeRoute(
    route: Route,
    selectFloor: (floor: Int?) -> Unit
) {
    return shapeRoute(route.toShapeRoute(), selectFloor).also {
        // The debug overlay is drawn on top of the regular route on the same factory.
        if (debugPreferences_mapDebug) {
            drawDebugRoute(route)
        }
    }
}

private fun ShapesFactory.drawDebugRoute(route: Route): Unit {
    // Edges are grouped by the pair of floor and route direction, as computed by chunkedBy, and
    // each group becomes one polyline.
    val groupedEdgesBySubRouteUntilDirectionChangesAndFloorChanges =
        route.edges.chunkedBy { Pair(it.floor, route.directionAt(it)) }
    groupedEdgesBySubRouteUntilDirectionChangesAndFloorChanges.forEach { (floorAndDirection, edges) ->
        val (floor, direction) = floorAndDirection
        // The color shows the direction type; any other direction type falls back to cyan.
        val color = when (direction) {
            is ParkingDirection -> Color.parse("#0c2075")
            is BuildingDirection -> Color.parse("#5b1415")
            else -> Color.CYAN
        }
        // The polyline covers the locations from the group's first edge to its last, so each group
        // must be non-empty, since first() throws otherwise.
        val las = route.locationsBetween(edges.first(), edges.last())
        draw(
            ShapeFactoryOptions.Polyline(
                color = color,
                width = 2.5,
                locations = las.map { it.toGeoLocation() },
                floor = floor,
            )
        )
    }
}

/**
 * Only each edge's type name and floor are kept; point locations are converted to geo locations
 * and parkingPoint is passed on as is.
 */
private fun Route.toShapeRoute(): ShapeRoute {
    return ShapeRoute(
        edges = edges.map {
            ShapeRoute.EdgeProperties(
                edgeType = it.edgeType.name,
                floor = it.floor,
            )
        },
        pointsLocations = pointsLocations.map { it.toGeoLocation() },
        parkingPoint = parkingPoint
    )
}

fun ShapesFactory.shapeSavedParking(
    disposeScope: Lifetime,
    clickValue: Any?
) {
    // Only the saved location matters here; when no parking is saved, the null location draws
    // nothing.
    inject(ParkingLocationStatus).parkingMemoryLive.map { it?.location }.observeDisposing(
        disposeScope,
        reactions@ { location ->
            if (location == null) return@reactions
            shape(
                disposeScope = this.scopeDispose,
                options = ShapeFactoryOptions.Marker(
                    imageId = NavMapCustomImages.savedParkingImage,
                    relativeBounds = Rectangle.ofSize(52.9, 20.0),
                    location = location.toGeoLocation(),
                    clickValue = clickValue
                )
            )
        }
    )
}

fun ShapesFactory.shapeDebugLocations(
    lifetime: Lifetime,
    debugLocationsLive: LiveData<out Collection<AccuracyLocation>>
) {
    val debugShapes = mutableListOf<MyLocationShapeMutator>()
    // The marker list only grows. For example, with 3 markers and 5 locations, 2 markers are
    // added; later, with 2 locations, the count is negative, so repeat adds none, and markers 2 to
    // 4 stay at their last positions.
    fun completeMissingMutators(toSize: Int) {
        repeat(toSize - debugShapes.size) {
            val shapeHandle = shape(
                disposeScope = lifetime.scopeDispose,
                options = ShapeFactoryOptions.MyLocation(
                    markerImageId = NavMapCustomImages.debugPositionShapeImage,
                    markerRelativeBounds = Rectangle.ofSize(15.0, 15.0),
                )
            )
            debugShapes.add(shapeHandle.mutator)
        }
    }
    debugLocationsLive.observe(lifetime) { debugLocations ->
        completeMissingMutators(debugLocations.size)
        // Markers are matched to locations by index in the collection's iteration order.
        debugLocations.forEachIndexed { index, location -> debugShapes[index].animateLocation(location.toGeoLocation()) }
    }
}

fun ShapesFactory.shapeDestinationMarker(
    location: NavLocation,
    selectFloor: (floor: Int?) -> Unit,
) {
    // Splits the NavLocation into a geo location and a floor for the library's overload.
    shapeDestinationMarker(
        location.toGeoLocation(),
        location.floor,
        selectFloor
    )
}
