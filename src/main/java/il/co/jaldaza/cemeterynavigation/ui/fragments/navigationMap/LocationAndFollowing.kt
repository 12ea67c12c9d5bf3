/*
 * Turns location-service updates and user-chosen settings into reactive streams that drive the
 * map's target, bearing and floor. Location updates are limited to the current map bounds when
 * bounds are set. What the map centers on comes from the user-location setting, unless a custom
 * target overrides it or the following mode is Manual. The following mode and the custom target
 * clear each other: a custom target forces Manual mode, and any other mode clears the custom
 * target.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.data.GeoArea
import il.co.jaldaza.cemeterynavigation.services.location.LocationService
import il.co.jaldaza.kmp.reactive.ConstLiveData
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.distinct
import il.co.jaldaza.kmp.reactive.typedValue
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.reactive.orConst
import il.co.jaldaza.kmp.reactive.switchMap
import il.co.jaldaza.navigation.data.AccuracyLocation

/**
 * Source of location following and auto pan to location when following-location is set
 */
class LocationAndFollowing(
    private val locationService: LocationService =
        inject(LocationService)
) {
    private val _userLocation: Mutable<UserLocationSetting> =
        MutableLiveData(UserLocationSetting.Auto)

    private val _userBearing: Mutable<UserBearingSetting> =
        MutableLiveData(UserBearingSetting.Auto)

    // Public settings

    private val _followingMode: Mutable<FollowingMode> = MutableLiveData(FollowingMode.Manual, { newMode ->
        if (newMode != FollowingMode.Manual) {
            // Clearing to null does not trigger the custom target's own callback, so the two
            // callbacks never loop.
            _customMapTarget.typedValue = null
        }
    }, true)
    val followingMode: LiveData<FollowingMode> get() = _followingMode

    /**
     * Map bounds gives the users movable area.
     * Location updates will be filter by that area
     */
    private val _mapBounds = MutableLiveData<GeoArea?>(null)

    private val _customMapTarget =
        MutableLiveData<MapFocusTarget?>(null, {
            if (it != null) {
                // This only sets Manual, which does not trigger the clearing in the following-mode
                // callback.
                _followingMode.typedValue = FollowingMode.Manual
            }
        }, true)

    // Public logical values

    private val autoLocationInMap = _mapBounds.switchMap {
        when (it) {
            // With no bounds, every location update passes through unfiltered.
            null -> locationService.location
            else -> locationService.locationInArea(it)
        }
    }

    /**
     * Only feeds targetIsBounds below.
     */
    private val mapFocusTarget: LiveData<MapFocusTarget?> =
        _userLocation.switchMap { userLocationSetting ->
            when (userLocationSetting) {
                UserLocationSetting.Auto -> autoLocationInMap.map { it?.let(MapFocusTarget::Location) }
                is UserLocationSetting.Building -> ConstLiveData(MapFocusTarget.Bounds(userLocationSetting.locations))
                is UserLocationSetting.Manual -> ConstLiveData(MapFocusTarget.Location(userLocationSetting.location))
                UserLocationSetting.Invisible -> ConstLiveData(null)
            }
        }
    /**
     * Only Auto and Manual expose a location. Building and Invisible give null even though
     * Building still supplies a bounds target.
     */
    val myLocation: LiveData<AccuracyLocation?> =
        _userLocation.switchMap { userLocationSetting ->
            when (userLocationSetting) {
                UserLocationSetting.Auto -> autoLocationInMap
                is UserLocationSetting.Building, UserLocationSetting.Invisible -> ConstLiveData(null)
                is UserLocationSetting.Manual -> ConstLiveData(userLocationSetting.location)
            }
        }

    val myBearing: LiveData<Double> = run {
        // The service's bearing stream is read once here and reused each time the setting switches
        // back to Auto.
        val autoBearingUpdates = locationService.userBearing
        _userBearing.switchMap { autoable ->
            when (autoable) {
                is UserBearingSetting.Manual -> ConstLiveData(autoable.bearing)
                UserBearingSetting.Auto -> autoBearingUpdates
            }
        }
    }
    private val mapTargetByUserLocation = _userLocation.switchMap { userLocationSetting ->
        when (userLocationSetting) {
            UserLocationSetting.Auto -> autoLocationInMap.map { it?.let { MapFocusTarget.Location(it) } }
            is UserLocationSetting.Building -> ConstLiveData(MapFocusTarget.Bounds(userLocationSetting.locations))
            is UserLocationSetting.Manual -> ConstLiveData(MapFocusTarget.Location(userLocationSetting.location))
            UserLocationSetting.Invisible -> ConstLiveData(null)
        }
    }

    /**
     * False for Invisible, or for Auto before any location inside the bounds has arrived.
     */
    val myLocationAvailable = mapTargetByUserLocation.map { it != null }

    /**
     * Priority order: custom target first, then null in Manual mode, then the user-location
     * target. For example, with mode UserLocation, no custom target and Auto location L, the
     * result is Location(L). The distinct() call drops repeated equal targets.
     */
    val autoMapTarget = _customMapTarget
        .switchMap {
            if (it != null) ConstLiveData(it)
            else _followingMode.switchMap { mode ->
                when (mode) {
                    FollowingMode.Manual -> ConstLiveData<MapFocusTarget?>(null)
                    else -> mapTargetByUserLocation
                }
            }
        }
        .distinct()

    /**
     * Only UserPosition rotates the map with the user's bearing. UserLocation follows position
     * while keeping the bearing free.
     */
    val autoMapBearing = _followingMode.switchMap { mode ->
        when (mode) {
            FollowingMode.UserPosition -> myBearing
            else -> ConstLiveData<Double?>(null)
        }
    }

    fun setCustomMapTarget(target: MapFocusTarget?) {
        _customMapTarget.typedValue = target
    }

    val targetIsBounds = mapFocusTarget.map { it is MapFocusTarget.Bounds }

    var userLocation: UserLocationSetting
        get() = _userLocation.typedValue
        set(value) {
            _userLocation.typedValue = value
        }

    var userBearing: UserBearingSetting
        get() = _userBearing.typedValue
        set(value) {
            _userBearing.typedValue = value
        }

    fun setFollowingMode(mode: FollowingMode) {
        _followingMode.typedValue = mode
    }

    fun onManualMoveOrBearing() {
        // Any manual pan or rotation stops following entirely.
        _followingMode.typedValue = FollowingMode.Manual
    }

    fun onManualBearing() {
        // A manual rotation downgrades UserPosition to UserLocation, so the map keeps centering on
        // the user but stops overriding the bearing.
        if (_followingMode.typedValue == FollowingMode.UserPosition) {
            _followingMode.typedValue = FollowingMode.UserLocation
        }
    }

    fun setMapBounds(geoArea: GeoArea?) {
        _mapBounds.typedValue = geoArea
    }

    /**
     * distinct = true keeps assigning the same floor again from emitting a new value.
     */
    private val _userFloor = MutableLiveData<Int?>(null, distinct = true)

    // No floor in manual mode; otherwise follows the user's floor
    val autoFloor = _followingMode.switchMap {
        when (it) {
            // In Manual there is no source, and orConst(null) turns that into a stream holding
            // null.
            FollowingMode.Manual -> null
            else -> _userFloor
        }.orConst(null)
    }

    var userFloor: Int?
        get() = _userFloor.value
        set(userFloor) {
            _userFloor.value = userFloor
        }

    val onShouldSetFloor = _userFloor.onChange
}
