/*
 * Describes how the user's location is shown: automatic, hidden, or manually set with an optional
 * floor.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.navigation.data.AccuracyLocation

sealed class UIUserLocation {
    object Auto : UIUserLocation()
    data class Manual(
        val location: AccuracyLocation,
        val actualLocation: AccuracyLocation? = null,
        val navigationFloor: Int?,
    ) : UIUserLocation()

    object Hidden : UIUserLocation()
}
