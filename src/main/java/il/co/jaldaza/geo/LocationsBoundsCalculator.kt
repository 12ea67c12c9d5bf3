/*
 * Builds a bounding box over added coordinates. The first point sets all four extremes, and later
 * points only widen them.
 */
package il.co.jaldaza.geo

class LocationsBoundsCalculator {
    var minLat = 0.0
        private set
    var maxLat = 0.0
        private set
    var minLng = 0.0
        private set
    var maxLng = 0.0
        private set
    /**
     * While this is true, the min/max fields hold zeros or older values and are not bounds.
     */
    var isEmpty = true
        private set

    fun add(location: GeoLocation) {
        add(location.lat, location.lng)
    }

    fun add(lat: Double, lng: Double) {
        if (isEmpty) {
            minLat = lat
            maxLat = lat
            minLng = lng
            maxLng = lng
            isEmpty = false
        } else {
            if (lat < minLat) minLat = lat
            if (lat > maxLat) maxLat = lat
            if (lng < minLng) minLng = lng
            if (lng > maxLng) maxLng = lng
        }
    }

    private fun requireIsNotEmpty() {
        require(!isEmpty) { "No location has been added." }
    }

    /**
     * North-west pairs the largest latitude with the smallest longitude. After adding (1, 5) and
     * (3, 2), northWest is (3, 2) and southEast is (1, 5).
     */
    val northWest: GeoLocation
        get() {
            requireIsNotEmpty()
            return GeoLocation(maxLat, minLng)
        }

    val southEast: GeoLocation
        get() {
            requireIsNotEmpty()
            return GeoLocation(minLat, maxLng)
        }

    val center: GeoLocation
        get() = GeoLocation((minLat + maxLat) / 2.0, (minLng + maxLng) / 2.0)

    fun clear() {
        // Resets only the flag, because the next add overwrites all four fields.
        isEmpty = true
    }
}
