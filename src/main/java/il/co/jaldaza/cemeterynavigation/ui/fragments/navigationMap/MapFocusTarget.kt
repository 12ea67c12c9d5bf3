/*
 * Describes what the map should focus on: one position, a collection of positions, or the whole
 * map's bounds.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap

import il.co.jaldaza.navigation.data.LatLng

// classes used for focus operations

sealed class MapFocusTarget {
    data class Location(
        val position: LatLng
    ) : MapFocusTarget()

    data class Bounds(
        val locations: Collection<LatLng>
    ) : MapFocusTarget()

    object MapBounds : MapFocusTarget()
}
