/*
 * A latitude/longitude box whose contains overloads test whether a point falls inside it.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.NavLocation

data class BBox(val minLat: Double, val minLng: Double, val maxLat: Double, val maxLng: Double) {

    fun contains(lat: Double, lng: Double): Boolean {
        // Both ranges include their ends, so a point on any edge counts as inside; a box whose min
        // exceeds its max contains nothing.
        return lat in minLat..maxLat && lng in minLng..maxLng
    }

    fun contains(location: NavLocation): Boolean {
        // The first two components of the location are read as lat and lng, in that order.
        val (lat, lng) = location
        return contains(lat, lng)
    }

}
