/*
 * An immutable map position holding coordinates, accuracy and a bearing, where NaN means no
 * bearing, plus the AccuracyLocation it was copied from, if any. Instances come only from the
 * companion factories or withBearing.
 */
package il.co.jaldaza.navigation.viewing

import il.co.jaldaza.navigation.data.AccuracyLocation
import il.co.jaldaza.navigation.data.NavLocation

class MapLocation private constructor(
    override val lat: Double,
    override val lng: Double,
    override val accuracy: Double,
    val bearingOrNan: Float,
    private val originalLocation: AccuracyLocation?,
) : AccuracyLocation {
    companion object {
        fun of(lat: Double, lng: Double, accuracy: Double = 0.0, bearing: Float = Float.NaN) =
            MapLocation(lat, lng, accuracy, bearing, null)

        fun fromAccuracyLocation(accuracyLocation: AccuracyLocation, bearing: Float = Float.NaN) =
            MapLocation(accuracyLocation.lat, accuracyLocation.lng, accuracyLocation.accuracy, bearing, accuracyLocation)
    }

    override val location: NavLocation get() = NavLocation(lat, lng)

    /**
     * When a source location was kept, it is printed in place of the copied coordinates and
     * accuracy.
     */
    override fun toString() = if (originalLocation == null)
        "MapLocation(lat=$lat, lng=$lng, accuracy=$accuracy, bearing=$bearingOrNan)"
    else
        "MapLocation(bearing=$bearingOrNan, originalLocation=$originalLocation)"

    /**
     * Only the bearing changes; coordinates, accuracy and any source location carry over.
     */
    fun withBearing(bearing: Float) = MapLocation(lat, lng, accuracy, bearing, originalLocation)
}
