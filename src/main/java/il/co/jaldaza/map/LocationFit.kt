/*
 * Describes how the map view should fit its content: one location at a zoom, two or more locations
 * with padding, the map bounds with padding, or the initial state.
 */
package il.co.jaldaza.map

import il.co.jaldaza.geo.GeoLocation

sealed class LocationFit {

    data class Single(val location: GeoLocation, val zoom: Double) : LocationFit()

    class Multiple(
        locations: Collection<GeoLocation>,
        val padding: Double
    ) : LocationFit() {

        init {
            require(locations.size >= 2) { "locations must contain ar least 2 elements." }
        }

        /**
         * The locations are copied into a new array, so later changes to the passed collection do
         * not change the bounds.
         */
        private val locationsArray = locations.toTypedArray()

        private val getBoundsCache = SingleCache { mapProjection: MapProjection ->
            boundsRectangleOf(locationsArray.asIterable(), mapProjection)
        }

        fun getBounds(mapProjection: MapProjection): Rectangle = getBoundsCache.invoke(mapProjection)
    }

    data class MapBounds(val padding: Double) : LocationFit()

    object Initial : LocationFit()
}
