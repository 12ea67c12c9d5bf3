/*
 * Tracks the smallest latitude/longitude rectangle that encloses every point passed to add, and
 * exposes its corners and midpoint as NavLocation values. The first add after construction or
 * clear sets all four bounds from that point, and later adds only widen them.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.NavLocation

/**
 * Accumulates the bounding box of all added locations.
 */
public class LocationsBoundsCalculator {
    public var minLat: Double = 0.0
        private set

    public var maxLat: Double = 0.0
        private set

    public var minLng: Double = 0.0
        private set

    public var maxLng: Double = 0.0
        private set

    /**
     * Tells "nothing added" apart from a real box at 0,0, because the bounds also start at zero.
     */
    private var empty = true

    public val isEmpty: Boolean
        get() = empty

    public fun add(location: NavLocation) {
        add(location.lat, location.lng)
    }

    public fun add(lat: Double, lng: Double) {
        if (empty) {
            minLat = lat
            maxLat = lat
            minLng = lng
            maxLng = lng
            empty = false
        } else {
            if (lat < minLat) {
                minLat = lat
            }

            if (lat > maxLat) {
                maxLat = lat
            }

            if (lng < minLng) {
                minLng = lng
            }

            if (lng > maxLng) {
                maxLng = lng
            }
        }
    }

    /**
     * Throws IllegalArgumentException until at least one point has been added.
     */
    public fun getSouthwest(): NavLocation {
        requireIsNotEmpty()
        return NavLocation(minLat, minLng)
    }

    public fun getNortheast(): NavLocation {
        requireIsNotEmpty()
        return NavLocation(maxLat, maxLng)
    }

    /**
     * Averages each axis, so latitudes 31.0 and 32.0 give a center latitude of 31.5.
     */
    public fun getCenter(): NavLocation = NavLocation(
        (minLat + maxLat) / 2,
        (minLng + maxLng) / 2,
    )

    private fun requireIsNotEmpty() {
        require(!empty) { "No location has been added." }
    }

    /**
     * Resets only the flag, and the next add overwrites all four bounds.
     */
    public fun clear() {
        empty = true
    }
}
