/*
 * Drives a GL map view for navigation. It loads map data for a chosen MapId, builds a MapModel
 * from it with retries, and draws the route, destination, user location, parking and debug markers
 * on that model. Loading starts when loadMap writes mapSourceLive, and each new non-null model
 * gets its shapes wired by the init observer. setupView attaches models and the camera animator to
 * a view and links camera reactions to LocationAndFollowing targets, the view mode and the tilt
 * mode. Those reactions run again on every model change. setupView must run before anything that
 * uses the lateinit animator.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.navigationMap

import il.co.jaldaza.cemeterynavigation.data.GeoArea
import il.co.jaldaza.cemeterynavigation.data.PolygonGeoArea
import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.mapdata.AbstractJSONObject
import il.co.jaldaza.mapdata.AndroidJSONObject
import il.co.jaldaza.mapdata.JaldazaMapData
import il.co.jaldaza.mapdata.stdlibJsonObject
import il.co.jaldaza.navigation.data.NavLocation

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import org.json.JSONObject
import android.content.Context
import android.util.ArrayMap
import androidx.lifecycle.LifecycleOwner
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.data.SignalLocation
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.location.CustomLocationSupport
import il.co.jaldaza.cemeterynavigation.services.location.LocationService
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.subscribe
import il.co.jaldaza.cemeterynavigation.ui.toGeoLocation
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.FollowingMode
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.LocationAndFollowing
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.MapFocusTarget
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.NavMapCustomImages
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.NavMapSetter
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.RouteWithPlace
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.shapeDebugLocations
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.shapeDestinationMarker
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.shapeMyLocation
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.shapeRoute
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.shapeSavedParking
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.withLifetime
import il.co.jaldaza.gravezShapes.gravezCustomImages
import il.co.jaldaza.kmp.reactive.Lifetime
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Retryable
import il.co.jaldaza.kmp.reactive.Subject
import il.co.jaldaza.kmp.reactive.asFlow
import il.co.jaldaza.kmp.reactive.autoRetryableBy
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.ConstLiveData
import il.co.jaldaza.kmp.reactive.distinct
import il.co.jaldaza.kmp.reactive.scopeDispose
import il.co.jaldaza.kmp.reactive.typedValue
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.reactive.observeDisposing
import il.co.jaldaza.kmp.reactive.switchMap
import il.co.jaldaza.map.CameraAnimator
import il.co.jaldaza.map.Logger
import il.co.jaldaza.map.MapModel
import il.co.jaldaza.map.android.MapGLSurfaceView
import il.co.jaldaza.mapdata.createMapModel
import il.co.jaldaza.mapdata.fetchMissingImages
import il.co.jaldaza.navigation.data.AccuracyLocation
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.Route
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Times a suspending action on the receiver in wall-clock milliseconds and prints the result under
 * key. The action's value is returned unchanged. If the action throws, nothing is printed.
 */
internal suspend fun <O, T> O.measure(key: Any?, action: suspend O.() -> T): T {
    val start = System.currentTimeMillis()
    val result = action()
    val time = System.currentTimeMillis() - start
    println("measure $key: ${time}ms")
    return result
}

/**
 * Uses the first two mapBounds entries as opposite corners of a rectangle. Fewer than two entries
 * throws.
 */
internal fun JaldazaMapData.getMapBoundsArea(): GeoArea =
    mapBounds.let { PolygonGeoArea.ofRectangle(it[0].toNavLocation(), it[1].toNavLocation()) }

private fun GeoLocation.toNavLocation(): NavLocation = NavLocation(lat, lng)

// Converts JSON elements to plain values: null, primitive content, map or collection
private fun JsonObject.asMapJsonObject(): AbstractJSONObject = stdlibJsonObject(this) {
    when (it) {
        JsonNull -> null
        is JsonPrimitive -> it.content
        is JsonObject -> it
        is JsonArray -> it
        else -> it
    }
}

private fun JSONObject.asMapJsonObject(): AbstractJSONObject = AndroidJSONObject(this)

/**
 * context is used only to load the custom images. coroutineScope runs camera target animations and
 * the move-debounce collector.
 */
class NavMapController(
    private val context: Context,
    coroutineScope: CoroutineScope,
) : NavMapSetter {

    // Route releases the camera to manual following with a flat view. Navigation follows the user
    // with a tilted camera (see setupView and updateTilt).
    private enum class ViewMode {
        Route,
        Navigation,
    }

    private val reports: Reports = inject(Reports)
    private val locationService: LocationService = inject(LocationService)

    override val locationAndFollowing: LocationAndFollowing = LocationAndFollowing()

    // Null means no map is requested. Writing a MapId here drives mapModelRetriable.
    private val mapSourceLive = MutableLiveData<MapId?>(null)

    // Reruns whenever mapSourceLive changes, on its own Main-dispatcher scope, and a null id
    // yields a null model without loading anything. Map bounds are given to locationAndFollowing
    // before the model is built. Model-building problems reach the Logger and are sent only as a
    // map_error event with stage and message; the throwable is not included.
    private val mapModelRetriable = CoroutineScope(Dispatchers.Main).autoRetryableBy(mapSourceLive) { mapId ->
        val rawData =
            mapId?.let { getMapData(it) }
                ?: return@autoRetryableBy null
        // Custom images are merged into the data before bounds and the model are taken from it.
        val mapData = rawData.withImages(NavMapCustomImages.getImages(context))
        val mapBoundsArea = mapData.getMapBoundsArea()
        locationAndFollowing.setMapBounds(mapBoundsArea)

        val createdMapModel = createMapModel(mapData, object : Logger {
            override fun logError(stage: Logger.Stage, message: String, error: Throwable?) {
                reports.event(
                    "map_error",
                    "stage" to stage.toString(),
                    "message" to message,
                )
            }
        })
        createdMapModel
    }

    private val mapModelFetchLive =
        mapModelRetriable.state

    // Keeps only the fetch state's result, so it is null whenever that state has no result.
    private val mapModelLive = mapModelFetchLive.map { it.result }

    // Route and destination are compared by reference in updateDestinationOrRoute, so an equal but
    // distinct object still counts as a change.
    private val routeLive = MutableLiveData<Route?>(null)
    private val destinationLive = MutableLiveData<NavLocation?>(null)
    private val viewModeLive = MutableLiveData(ViewMode.Route)
    private enum class TiltViewMode {
        Navigation,
        Route,
        Building,
    }

    // A bounds target overrides the view mode. For example, Navigation with targetIsBounds true
    // gives Building, which is flat and centred, not tilted.
    private val tiltViewModeLive =
        viewModeLive.combine(locationAndFollowing.targetIsBounds) { viewMode, isBoundsVisible ->
            when {
                isBoundsVisible -> TiltViewMode.Building
                else -> when (viewMode) {
                    ViewMode.Route -> TiltViewMode.Route
                    ViewMode.Navigation -> TiltViewMode.Navigation
                }
            }
        }

    init {
        // The observer lives forever. setupShapeFactory runs as an extension of the Lifetime
        // passed here, so each model's shape subscriptions are tied to that lifetime.
        mapModelLive.observeDisposing(Lifetime.forever) { mapModel ->
            if (mapModel != null)
                setupShapeFactory(mapModel)
        }
    }

    // Stays false until setIsActive(true). While false, the my-location and bearing shapes receive
    // null.
    private val isActiveLive = MutableLiveData(false)

    // While inactive, the wrapped data is replaced by null
    private fun <T> LiveData<out T?>.switchedByActive(): LiveData<T?> =
        isActiveLive.switchMap { isActive ->
            if (isActive) this else ConstLiveData(null)
        }

    // Margin used when fitting the camera to a set of points or to the whole map.
    private val padding = 30.0
    // Zoom applied whenever the camera switches to following the user.
    private val USER_FOCUSED_ZOOM_LEVEL = 20

    // Saves the last target so refocus() can replay it without a new value. A null target does
    // nothing. Each run launches on coroutineScope, so the animation starts after the caller
    // returns and needs animator to be set by then.
    private val updateMapTarget: RepeatableAction<MapFocusTarget?> =
        RepeatableAction { target ->
            coroutineScope.launch {
                when (target) {
                    null -> Unit
                    is MapFocusTarget.Location -> {
                        animator.animate {
                            this.target = target.position.toGeoLocation()
                        }
                    }

                    is MapFocusTarget.Bounds -> {
                        animator.animateFitLocationsPermanent(
                            target.locations.map { it.toGeoLocation() },
                            padding,
                        )
                    }

                    // Fits the whole map instead of a list of points.
                    MapFocusTarget.MapBounds -> {
                        animator.animateFitMapPermanent(padding)
                    }
                }
            }
        }

    val mapRetriable: Retryable<*> = mapModelRetriable

    // Keyed by a caller-chosen string. Every change republishes the map's values to
    // debugLocationsLive.
    private val debugLocationMap: MutableMap<String, AccuracyLocation> = ArrayMap<String, AccuracyLocation>()

    private val debugLocationsLive = MutableLiveData<Collection<AccuracyLocation>>(emptyList())
    private val _switchFollowingClick = Subject<Unit>()
    // Hidden while the camera already follows the user. Otherwise it is shown when a location is
    // available. It is always false while no map model is loaded.
    private val switchFollowingVisibility: LiveData<Boolean> =
        locationAndFollowing.followingMode.switchMap {
            if (it == FollowingMode.UserPosition) ConstLiveData(false)
            else locationAndFollowing.myLocationAvailable
        }.withDefaultIfMapModel(false)

    private var viewMode: ViewMode
        get() = viewModeLive.typedValue
        set(value) {
            viewModeLive.typedValue = value
        }

    fun setIsActive(isActive: Boolean) {
        isActiveLive.value = isActive
    }

    // Falls back to the default value while no map model is loaded
    private fun <T> LiveData<T>.withDefaultIfMapModel(default: T): LiveData<T> =
        mapModelLive.switchMap {
            if (it == null) ConstLiveData(default)
            else this
        }

    fun switchFollowing() {
        _switchFollowingClick(Unit)
    }

    fun getSwitchFollowingVisibility(): LiveData<Boolean> = switchFollowingVisibility

    lateinit var animator: CameraAnimator

    // If there is no route, focusRoute returns early and only the last saved camera target is
    // replayed.
    override fun refocus() {
        focusRoute()
        updateMapTarget()
    }

    fun setupView(
        owner: LifecycleOwner,
        mapView: MapGLSurfaceView,
    ) {
        // Has to come first, because every observer below animates through animator.
        animator = mapView.cameraAnimator

        // Only non-null models are attached. A null model leaves the earlier one on the view.
        mapModelLive.observe(owner) { mapModel ->
            if (mapModel != null)
                mapView.attachController(mapModel)
        }

        _switchFollowingClick.subscribe(owner) {
            animator.animate {
                setZoomLevel(USER_FOCUSED_ZOOM_LEVEL)
            }
            locationAndFollowing.setFollowingMode(FollowingMode.UserPosition)
        }

        // Reports a manual bearing change to locationAndFollowing, then animates rotation back to
        // north.
        _showNorthClick.subscribe(owner) {
            locationAndFollowing.onManualBearing()
            animator.animate {
                rotation = 0f
            }
        }

        // Re-emits the value whenever the map model changes
        fun <T> LiveData<T>.updateByMapModel(): LiveData<T> =
            combine(mapModelLive) { it, _ -> it }

        locationAndFollowing.autoMapTarget.updateByMapModel().observe(owner) {
            updateMapTarget(it)
        }

        // Bearing is negated into map rotation, so a bearing of 90 becomes a rotation of -90.
        locationAndFollowing.autoMapBearing.updateByMapModel().observe(owner) { target ->
            target?.let {
                animator.animate {
                    rotation =
                        -target.toFloat()
                }
            }
        }

        // Both the one-off floor event and the automatic floor stream set the animator floor. Null
        // floors are ignored in both.
        locationAndFollowing.onShouldSetFloor.subscribe(owner) { floor ->
            if (floor != null)
                animator.floor = floor
        }

        locationAndFollowing.autoFloor.updateByMapModel().observe(owner) { floor ->
            if (floor != null)
                animator.floor = floor
        }

        // Zooms only when the camera follows the user in Navigation tilt. distinct() blocks
        // repeated true values, but updateByMapModel sits after it, so a new map model re-emits
        // true and zooms again.
        locationAndFollowing.followingMode.combine(tiltViewModeLive) { followingMode, tiltViewMode ->
            followingMode == FollowingMode.UserPosition && tiltViewMode == TiltViewMode.Navigation
        }.distinct().updateByMapModel().observe(owner) { cameraAtLocation ->
            if (cameraAtLocation)
                animator.animate { setZoomLevel(USER_FOCUSED_ZOOM_LEVEL) }
        }

        // Runs again on every model change, so a new map resets following to match the view mode:
        // Route gives Manual, Navigation gives UserPosition.
        viewModeLive.updateByMapModel().observe(owner) { viewMode ->
            val centerMode = when (viewMode) {
                ViewMode.Route -> FollowingMode.Manual
                else -> FollowingMode.UserPosition
            }
            locationAndFollowing.setFollowingMode(centerMode)
        }

        tiltViewModeLive.updateByMapModel().observe(owner) { viewMode ->
            updateTilt(viewMode)
        }
    }

    // Navigation moves the focus point to two thirds down the view and tilts to 45 degrees. Route
    // and Building keep it centred and flat. The offset is set at once, and only the tilt is
    // animated.
    private fun updateTilt(viewMode: TiltViewMode) {
        when (viewMode) {
            TiltViewMode.Navigation -> {
                animator.setViewOffsetRelative(0.5, 0.666)
                animator.animate {
                    tilt = 45f
                }
            }

            TiltViewMode.Route -> {
                animator.setViewOffsetRelative(0.5, 0.5)
                animator.animate {
                    tilt = 0f
                }
            }

            TiltViewMode.Building -> {
                animator.setViewOffsetRelative(0.5, 0.5)
                animator.animate {
                    tilt = 0f
                }
            }
        }
    }

    // Only records the id; the loading itself happens in mapModelRetriable.
    fun loadMap(mapId: MapId) {
        mapSourceLive.typedValue = mapId
    }

    // A change counts when a key is actually removed, or when put returns a different instance
    // than the new one (a new key or a replaced value). Sending the same object again publishes
    // nothing.
    override fun setDebugLocation(key: String, location: AccuracyLocation?) {
        (if (location == null) {
            debugLocationMap.remove(key) != null
        } else {
            debugLocationMap.put(key, location) !== location
        }).let { changed ->
            if (changed) {
                debugLocationsLive.value = debugLocationMap.values
            }
        }
    }

    // Returns early when already empty, so observers get no redundant empty update.
    override fun clearDebugLocations() {
        if (debugLocationMap.isEmpty()) return
        debugLocationMap.clear()
        debugLocationsLive.value = debugLocationMap.values
    }

    // If both values already match by reference, nothing changes and it returns false; otherwise
    // both are set. clearRoute relies on the default argument to drop the route while keeping the
    // current destination.
    private fun updateDestinationOrRoute(route: Route?, destinationLocation: NavLocation? = destinationLive.typedValue): Boolean {
        if (routeLive.typedValue === route && destinationLive.typedValue === destinationLocation) return false
        routeLive.typedValue = route
        destinationLive.typedValue = destinationLocation
        return true
    }

    // Does nothing without a route. Otherwise it switches to the first floor any edge carries,
    // then makes the route's points the custom camera target.
    override fun focusRoute() {
        val route = routeLive.typedValue ?: return
        route.firstNotNullFloor()?.let { floor ->
            animator.floor = floor
        }

        val points = route.pointsLocations
        locationAndFollowing.setCustomMapTarget(MapFocusTarget.Bounds(points))
    }

    override fun setRoute(route: RouteWithPlace?) {
        updateDestinationOrRoute(route?.route, route?.destinationLocation)
    }

    // Drops the route but keeps a destination marker at placeLocation; null removes the marker
    // too.
    override fun setNoRoute(placeLocation: NavLocation?) {
        updateDestinationOrRoute(null, placeLocation)
    }

    override fun clearRoute() {
        updateDestinationOrRoute(null)
    }

    private fun Route.firstNotNullFloor(): Int? =
        edges.firstNotNullOfOrNull { it.floor }

    private val _showNorthClick = Subject<Unit>()

    // A view mode change also changes the following mode and tilt through the observers set up in
    // setupView.
    override fun setViewModeNavigation() {
        viewMode = ViewMode.Navigation
    }

    override fun setViewModeDefault() {
        viewMode = ViewMode.Route
    }

    fun showNorth() {
        _showNorthClick(Unit)
    }

    override fun focusUser() {
        locationAndFollowing.setFollowingMode(FollowingMode.UserPosition)
    }

    override fun focusMap() {
        locationAndFollowing.setCustomMapTarget(MapFocusTarget.MapBounds)
    }

    private val onMoveStartFlow = Subject<Any?>()

    init {
        // After the user stops moving the map during navigation, go back to following the user
        coroutineScope.launch {
            // debounce restarts its 25-second wait on each onMoveStart. The switch back fires only
            // 25 s after the last move, and only if the tilt mode is still Navigation then.
            onMoveStartFlow.asFlow().debounce(timeoutMillis = 25_000).collect {
                if (tiltViewModeLive.currentValue() == TiltViewMode.Navigation) {
                    locationAndFollowing.setFollowingMode(FollowingMode.UserPosition)
                }
            }
        }
    }

    // Feeds the debounce above and tells locationAndFollowing that the user moved the map.
    fun onMoveStart() {
        onMoveStartFlow(null)
        locationAndFollowing.onManualMoveOrBearing()
    }

    // True only when the injected service implements CustomLocationSupport. Otherwise
    // setCustomLocation does nothing.
    val customLocationSupported: Boolean
        get() = locationService is CustomLocationSupport

    fun setCustomLocation(location: SignalLocation) {
        (locationService as? CustomLocationSupport)?.setCustomLocation(location)
    }


    // Wires every shape of one map model to this lifetime's scopeDispose. The route and
    // destination shapes are created for each non-null value and can move the camera floor through
    // setFloorFunction. My-location and bearing pass through switchedByActive.
    private fun Lifetime.setupShapeFactory(mapModel: MapModel) {
        val shapesFactory = mapModel.shapesFactory

        shapeMyLocation(
            this,
            shapesFactory,
            locationAndFollowing.myLocation.switchedByActive(),
            locationAndFollowing.myBearing.switchedByActive(),
        )

        // Reads animator only when invoked, so the shape callbacks rely on setupView having run.
        val setFloorFunction: (Int?) -> Unit = { animator.floor = it }

        routeLive.observeDisposing(scopeDispose) { route ->
            if (route != null) {
                shapesFactory.withLifetime(scopeDispose).shapeRoute(
                    route,
                    setFloorFunction,
                )
            }
        }

        destinationLive.observeDisposing(scopeDispose) { destinationNavLocation ->
            if (destinationNavLocation != null) {
                shapesFactory.withLifetime(scopeDispose).shapeDestinationMarker(
                    destinationNavLocation,
                    setFloorFunction,
                )
            }
        }

        shapesFactory.shapeSavedParking(
            scopeDispose,
            savedParkingClickValue,
        )
        shapesFactory.shapeDebugLocations(
            scopeDispose,
            debugLocationsLive,
        )
    }


    companion object {
        /**
         * A marker object compared by identity and given to the parking shape; toString only names
         * it.
         */
        val savedParkingClickValue: Any = object {
            override fun toString() = "savedParkingClickValue"
        }
    }

    // Fetches the map string, takes its "data" object (getJSONObject throws if the key is
    // missing), then parses and fetches missing images on Dispatchers.Default. Each step is timed
    // with measure.
    private suspend fun getMapData(mapId: MapId): JaldazaMapData {
        val dataRepo = inject(DataRepo)
        val mapString = measure("NavMapController -getJaldazaMapStringWithDataRoot") { dataRepo.getJaldazaMapStringWithDataRoot(mapId) }
        val json = measure("NavMapController - json parse") { AndroidJSONObject(JSONObject(mapString).getJSONObject("data")) }
        return withContext(Dispatchers.Default) {
            val data = measure("NavMapController - map parse") { JaldazaMapData.parse(json) }
                .withImageIds(gravezCustomImages())
            data.measure("NavMapController - fetchMissingImages") { fetchMissingImages() }
        }
    }
}
