/*
 * A LatLng whose coordinates can be overwritten in place, both 0.0 by default.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.LatLng

/**
 * A reusable point for the geodesic calculations of [Polygon], so they need not allocate.
 */
class MutableLatLng(override var lat: Double = 0.0, override var lng: Double = 0.0) : LatLng {
    /**
     * Returns this, so resetting and passing on take one expression.
     */
    fun set(lat: Double, lng: Double): MutableLatLng {
        this.lat = lat
        this.lng = lng
        return this
    }
}
