/*
 * Projects latitude and longitude to Web Mercator pixel coordinates at a fixed zoom and back. It
 * writes into a caller-supplied DoubleArray at an offset, so repeated calls can reuse one buffer.
 * X grows eastward from longitude -180 and y grows southward.
 */
package il.co.jaldaza.map.projections

import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.geo.math.toDegrees
import il.co.jaldaza.geo.math.toRadians
import il.co.jaldaza.map.MapProjection
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

/**
 * Web Mercator roughly assumes that 0 zoom level = 156543.03 m/pixel at equator.
 */
class WebMercatorProjection(zoomLevel: Int) : MapProjection {
    /**
     * Scale from radians to pixels: the world is 2^zoom * 256 pixels wide over 2π radians. At zoom
     * 0 that is 256 / (2π) ≈ 40.74.
     */
    private val factor = 2.0.pow(zoomLevel) * 256 / (2 * PI)
    private fun lngToX(lng: Double): Double = (PI + lng.toRadians()) * factor
    /**
     * At the equator tan(π/4) = 1 and ln gives 0, so y = π * factor, the vertical middle of the
     * world.
     */
    private fun latToY(lat: Double): Double =
        (PI - ln(tan(PI / 4 + lat.toRadians() / 2))) * factor

    private fun xToLng(x: Double): Double = (x / factor - PI).toDegrees()
    private fun yToLat(y: Double): Double =
        (2 * (atan(exp(PI - y / factor)) - PI / 4)).toDegrees()

    override fun locationToMap(lat: Double, lng: Double, array: DoubleArray, offset: Int): DoubleArray {
        array[offset + 0] = lngToX(lng)
        array[offset + 1] = latToY(lat)
        return array
    }

    /**
     * Output order is latitude then longitude, the reverse of the x, y order written by
     * locationToMap.
     */
    override fun mapToLocation(x: Double, y: Double, array: DoubleArray, offset: Int): DoubleArray {
        array[offset + 0] = yToLat(y)
        array[offset + 1] = xToLng(x)
        return array
    }

    override fun radiusOnMap(
        meters: Double,
        lat: Double,
        lng: Double,
        array: DoubleArray
    ): Double {
        // Destructuring reads indices 0 and 1 into locals before the second call overwrites the
        // same array.
        val (x, y) = locationToMap(lat, lng, array)
        // roughly 1 / 111000 degrees of latitude per meter
        val (ax, ay) = locationToMap(lat + 9.00900900900901e-06 * meters, lng, array)
        // Returns the map distance of a northward step of the given meters. For example, 111000
        // meters is about one degree of latitude.
        return hypot(ax - x, ay - y)
    }
}
