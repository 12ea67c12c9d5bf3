/*
 * Converts between geographic locations and flat map coordinates. Implementations supply
 * locationToMap by lat/lng, mapToLocation and radiusOnMap, and the default methods build on these.
 * Results are written into a caller-supplied DoubleArray at an offset, so one buffer can be
 * reused. Without a buffer, each call gets a fresh two-element array.
 */
package il.co.jaldaza.map

import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.geo.math.degreesPositive
import il.co.jaldaza.geo.math.toDegrees
import kotlin.math.atan2
import kotlin.math.hypot

interface MapProjection {

    fun locationToMap(location: GeoLocation, arr: DoubleArray = DoubleArray(2), offset: Int = 0): DoubleArray =
        locationToMap(location.lat, location.lng, arr, offset)

    fun locationToMap(lat: Double, lng: Double, array: DoubleArray = DoubleArray(2), offset: Int = 0): DoubleArray

    fun mapToLocation(
        x: Double,
        y: Double,
        array: DoubleArray = DoubleArray(2),
        offset: Int = 0
    ): DoubleArray

    /**
     * Reads index 0 as latitude and index 1 as longitude, so mapToLocation must write them in that
     * order at offset 0.
     */
    fun mapToGeoLocation(x: Double, y: Double): GeoLocation =
        mapToLocation(x, y).let { (lat, lng) -> GeoLocation(lat = lat, lng = lng) }

    fun radiusOnMap(meters: Double, location: GeoLocation, array: DoubleArray = DoubleArray(2)): Double =
        radiusOnMap(meters, location.lat, location.lng, array)

    fun radiusOnMap(meters: Double, lat: Double, lng: Double, array: DoubleArray = DoubleArray(2)): Double

    fun distanceOnMap(
        startLocation: GeoLocation,
        endLocation: GeoLocation,
        array: DoubleArray = DoubleArray(2)
    ): Double {
        // Both calls share one array, but destructuring copies x and y into locals first, so the
        // second call's writes leave the start point intact.
        val (startX, startY) = locationToMap(startLocation, array)
        val (endX, endY) = locationToMap(endLocation, array)

        return hypot(endX - startX, endY - startY)
    }

    private fun angleOf(
        location1: GeoLocation,
        location2: GeoLocation,
        array: DoubleArray = DoubleArray(2)
    ): Float {
        val (x1, y1) = locationToMap(location1, array)
        val (x2, y2) = locationToMap(location2, array)

        // atan2 gives the heading from point 1 to point 2, and adding 90 shifts it. For example, a
        // vector along +x gives 0, which becomes 90 before degreesPositive.
        var angle = atan2(y2 - y1, x2 - x1).toDegrees().toFloat()
        angle += 90f
        return degreesPositive(angle)
    }

    private fun angleOf(
        location1: GeoLocation,
        location2: GeoLocation,
        location3: GeoLocation,
        array: DoubleArray = DoubleArray(2)
    ): Float {
        val (x1, y1) = locationToMap(location1, array)
        val (x2, y2) = locationToMap(location2, array)
        val (x3, y3) = locationToMap(location3, array)

        val a1 = atan2(y2 - y1, x2 - x1).toDegrees().toFloat()
        val a2 = atan2(y3 - y2, x3 - x2).toDegrees().toFloat()
        // Turn between the two segments, offset by 90 as in the two-point version. For example,
        // three collinear points give a1 == a2, so the angle is 90.
        val angle = (a2 - a1) + 90f
        return degreesPositive(angle)
    }
}
