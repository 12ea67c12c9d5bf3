/*
 * Sets the user-location and user-bearing settings on a LocationAndFollowing to a manual value,
 * automatic mode, a set of bounds or hidden; the position helpers update location and bearing
 * together.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap

import il.co.jaldaza.navigation.data.AccuracyLocation
import il.co.jaldaza.navigation.data.LatLng
import il.co.jaldaza.navigation.viewing.MapLocation
import il.co.jaldaza.navigation.viewing.bearingOrThrow
import il.co.jaldaza.navigation.viewing.hasBearing

fun LocationAndFollowing.setMyLocation(location: AccuracyLocation?) {
    // A null location makes the user location invisible instead of setting a manual one.
    userLocation = if (location == null)
        UserLocationSetting.Invisible
    else
        UserLocationSetting.Manual(location)
}

fun LocationAndFollowing.setMyBearing(bearing: Double) {
    userBearing = UserBearingSetting.Manual(bearing)
}

fun LocationAndFollowing.setMyLocationAuto() {
    userLocation = UserLocationSetting.Auto
}

fun LocationAndFollowing.setMyLocationBounds(locations: Collection<LatLng>) {
    userLocation = UserLocationSetting.Building(locations)
    // Bounds mode also fixes the bearing manually at 0.0, replacing any automatic bearing.
    userBearing = UserBearingSetting.Manual(0.0)
}

fun LocationAndFollowing.setMyBearingAuto() {
    userBearing = UserBearingSetting.Auto
}


fun LocationAndFollowing.setMyPosition(mapPosition: MapLocation) {
    setMyLocation(mapPosition)
    // Without a bearing, only the location changes and the earlier bearing setting is kept.
    if (mapPosition.hasBearing)
        setMyBearing(mapPosition.bearingOrThrow.toDouble())
}

fun LocationAndFollowing.setMyPositionAuto() {
    setMyLocationAuto()
    setMyBearingAuto()
}
