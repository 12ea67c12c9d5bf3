/*
 * Declares what callers can ask of the navigation map: show or clear a route, mark a destination
 * without a route, place debug locations, move the camera focus and switch view modes.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap

import il.co.jaldaza.cemeterynavigation.data.PlaceUnion
import il.co.jaldaza.navigation.data.AccuracyLocation
import il.co.jaldaza.navigation.data.NavLocation

interface NavMapSetter {
    val locationAndFollowing: LocationAndFollowing

    fun setRoute(route: RouteWithPlace?)
    fun setNoRoute(placeLocation: NavLocation?)
    /**
     * Unwraps the place's location, so a null place clears the destination the same way a null
     * location does.
     */
    fun setNoRoute(place: PlaceUnion?) {
        setNoRoute(place?.location)
    }

    fun clearRoute()
    fun setDebugLocation(key: String, location: AccuracyLocation?)
    fun clearDebugLocations()
    fun refocus()
    fun focusRoute()
    fun focusUser()
    fun focusMap()
    fun setViewModeDefault()
    fun setViewModeNavigation()
}
