/*
 * Tracks where the user marker sits and which way it points. The position comes from the location
 * service, limited to the current map bounds when those are known. setUserLocation can override it
 * with a manual point or hide it. The heading lives in one shared field. The device bearing getter
 * writes it in auto mode, and setUserBearing writes it in manual mode. Heading events flow only
 * while a location is available, and userBearing re-reads the field on each event.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.data.JaldazaMapboxBounds
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.location.LocationService
import il.co.jaldaza.kmp.reactive.ConstLiveData
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.kmp.reactive.Subject
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.reactive.observeLifetimed
import il.co.jaldaza.kmp.reactive.refCountLiveData
import il.co.jaldaza.kmp.reactive.refCountObservable
import il.co.jaldaza.kmp.reactive.switchMap
import il.co.jaldaza.navigation.data.AccuracyLocation

internal class UserMarkerModel(
    mapBoundsLive: LiveData<JaldazaMapboxBounds?>
) {
    private val locationService = inject(LocationService)
    private val uiUserLocationLive: Mutable<UIUserLocation> = MutableLiveData(UIUserLocation.Auto)

    /**
     * The inner switchMap changes the location source whenever the bounds change, and null bounds
     * fall back to the unrestricted stream. The outer switchMap then chooses between that auto
     * stream, a fixed manual point and null.
     */
    val userLocation = mapBoundsLive.switchMap { bounds ->
        bounds?.let {
            locationService.locationInArea(it.toGeoArea())
        } ?: locationService.location
    }.let { autoLocation ->
        uiUserLocationLive.switchMap { location ->
            when(location) {
                UIUserLocation.Auto -> autoLocation
                is UIUserLocation.Manual -> ConstLiveData(location.location)
                is UIUserLocation.Hidden -> ConstLiveData(null)
            }
        }
    }
    /**
     * Only Manual carries an actual location, so Auto and Hidden both give null here.
     */
    val userActualLocation = uiUserLocationLive.map {
        (it as? UIUserLocation.Manual)?.actualLocation
    }

    private val userBearingGetter = locationService.getUserBearingGetter()
    /**
     * Both the device listener and setUserBearing write this field, and currentUserBearing returns
     * it as is.
     */
    private var _userBearing = 0.0
    private val _onUserBearingChangeByUser = Subject<Unit>()

    /**
     * Gates the heading chain below, so no bearing events are emitted while this is false.
     */
    val userLocationAvailable = userLocation.map { it != null }

    // While a location is available, emits on device heading changes, or on manual bearing changes when set by the user
    private val _onUserBearingChange = refCountObservable<Unit> { lifetime, next ->
        debug("heading: 3")
        userLocationAvailable.observeLifetimed(lifetime) { isActive, isActiveLifetime ->
            if (isActive) {
                userBearingByUser.observeLifetimed(isActiveLifetime) { manual, manualLifetime ->
                    debug("heading: 4")
                    // In auto mode the device bearing is copied into _userBearing before each
                    // emission, so subscribers read the fresh value.
                    if (!manual) {
                        debug("heading: 5")
                        userBearingGetter.onChange.subscribe(manualLifetime) { _ ->
                            debug("heading: 6")
                            _userBearing = userBearingGetter.currentBearing()
                            next(Unit)
                        }
                    } else {
                        debug("heading: 7")
                        // Emits once on entering manual mode, so subscribers pick up the bearing
                        // that setUserBearing has already stored.
                        next(Unit)
                        _onUserBearingChangeByUser.subscribe(manualLifetime) {
                            debug("heading: 8")
                            next(Unit)
                        }
                    }
                }
            }
        }
    }
    val onUserBearingChange: Observable<*>
        get() = _onUserBearingChange
    /**
     * distinct keeps repeated setUserBearing calls from restarting the manual
     * subscription; each call still emits through the subject.
     */
    private val userBearingByUser = MutableLiveData(false, distinct = true)
    val userBearing = refCountLiveData(0.0) { lifetime, next ->
        debug("heading: 1")
        onUserBearingChange.subscribe(lifetime) {
            debug("heading: 2")
            next(currentUserBearing())
        }
    }

    fun setUserLocation(location: UIUserLocation) {
        uiUserLocationLive.value = location
    }

    fun currentUserBearing(): Double {
        return _userBearing
    }

    fun setUserBearing(bearing: Double) {
        // Non-finite input is stored as 0.0. For example, setUserBearing(Double.NaN) leaves
        // _userBearing at 0.0.
        _userBearing = if (bearing.isInfinite() || bearing.isNaN()) 0.0 else bearing
        // The field is set before the mode flips. On the first manual call, the flip's immediate
        // emission therefore already reads the new bearing, and the subject then emits a second
        // time.
        userBearingByUser.value = true
        _onUserBearingChangeByUser(Unit)
    }

    fun setUserBearingAuto() {
        // The last manual value stays in _userBearing until the bearing getter next fires.
        userBearingByUser.value = false
    }

}
