package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.NavLocation

interface GeoArea {

    fun metersFrom(location: NavLocation): Double

    operator fun contains(location: NavLocation): Boolean

    /**
     * A circle derived from the area, whose exact relation to the shape is left to each
     * implementation.
     */
    val circle: CircularGeoArea
}
