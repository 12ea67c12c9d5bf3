/*
 * Applies each user-location state from the view model to the map's location-and-following state.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.routes3

import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.LocationAndFollowing
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.setMyLocation
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.setMyLocationAuto
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.UIUserLocation

/**
 * Maps each user-location mode to the map: Auto lets the map track itself, Manual pins a point and
 * floor, Hidden clears the marker.
 */
internal class ApplyUserLocation(private val laf: LocationAndFollowing): (UIUserLocation)->Unit {
	override fun invoke(ul: UIUserLocation) {
		if (ul is UIUserLocation.Auto)
			laf.setMyLocationAuto()
		else if (ul is UIUserLocation.Manual) {
			laf.setMyLocation(ul.location)
			// Only Manual changes userFloor; Auto and Hidden keep the last floor that was set.
			laf.userFloor = ul.navigationFloor
		} else if (ul is UIUserLocation.Hidden)
			// Hidden clears only the location and leaves the floor as it was.
			laf.setMyLocation(null)
	}
}
