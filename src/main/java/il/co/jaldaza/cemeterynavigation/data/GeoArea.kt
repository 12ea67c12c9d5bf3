/*
 * Declares the GeoArea contract and spherical geometry helpers on LatLng: haversine distance,
 * initial bearing, cross-track and along-track distance to a great-circle path, and interpolation
 * along a great circle. Distances assume a sphere, in meters by default. Both track distances
 * start from distanceTo and initialBearingTo measured from the path start.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.LatLng
import il.co.jaldaza.navigation.data.NavLocation
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sign
import kotlin.math.sin
import kotlin.math.sqrt

interface GeoArea {

    fun metersFrom(location: NavLocation): Double

    operator fun contains(location: NavLocation): Boolean

    val circle: CircularGeoArea
}

/**
 * Arguments go in BBox order: minimum latitude and longitude, then maximum latitude and longitude.
 */
internal fun LocationsBoundsCalculator.toBBox() = BBox(minLat, minLng, maxLat, maxLng)

private fun <T> Iterable<T>.minDouble(transform: (T) -> Double): Double? {
    val iterator = iterator()
    if (!iterator.hasNext()) return null
    var minValue = transform(iterator.next())
    while (iterator.hasNext()) {
        val v = transform(iterator.next())
        if (minValue > v) minValue = v
    }
    return minValue
}

/**
 * Lets a LatLng be destructured as val (lat, lng) = point.
 */
operator fun LatLng.component1(): Double =  lat
operator fun LatLng.component2(): Double =  lng

// Default radius is the mean Earth radius, in meters
private fun LatLng.crossTrackDistanceTo(pathStart: LatLng, pathEnd: LatLng, radius: Double = 6.371E6): Double {

    // Angular distance, in radians, from the path start to this point.
    val distance = pathStart.distanceTo(this, radius) / radius

    val bearing = pathStart.initialBearingTo(this).toRadians()
    val pathBearing = pathStart.initialBearingTo(pathEnd).toRadians()
    // Positive when this point lies clockwise of the path bearing, seen from the path start.
    return (asin(sin(distance) * sin(bearing - pathBearing)) * radius)
}

private fun LatLng.initialBearingTo(point: LatLng): Double {// initial bearing, in degrees
    val phi1 = lat.toRadians()
    val phi2 = point.lat.toRadians()
    val delta = (point.lng - lng).toRadians()

    val x = cos(phi1) * sin(phi2) - sin(phi1) * cos(phi2) * cos(delta)
    val y = sin(delta) * cos(phi2)
    val theta = atan2(y, x)
    return Dms.wrap360(theta.toDegrees());
}

internal fun LatLng.distanceTo(point: LatLng, radius: Double = 6.371E6): Double  {
    require(!radius.isNaN()) { "radius is NaN" }

    val lat1 = lat.toRadians()
    val lng1 = lng.toRadians()
    val lat2 = point.lat.toRadians()
    val lng2 = point.lng.toRadians()

    // a is the haversine term. Example: points one degree of latitude apart give a ≈ 7.6e-5, so
    // the result is about 111,195 m.
    val a = Math.sin((lat2 - lat1)/2).let { x -> x * x} +  Math.cos(lat1) * Math.cos(lat2) * Math.sin((lng2-lng1)/2).let { x -> x * x }

    return 2 * radius * Math.atan2(sqrt(a), sqrt(1-a))
}

fun LatLng.intermediatePointTo(point: LatLng, fraction: Double, out: MutableLatLng = MutableLatLng()): MutableLatLng {
	val f = fraction

	val lat1 = lat.toRadians()
	val lng1 = lng.toRadians()
	val lat2 = point.lat.toRadians()
	val lng2 = point.lng.toRadians()

	// distance between points
	val a = Math.sin((lat2-lat1)/2).let { x -> x * x} +  Math.cos(lat1) * Math.cos(lat2) * Math.sin((lng2-lng1)/2).let { x -> x * x }
	val delta = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a))

	// Fraction 0 gives A = 1 and B = 0, which returns this point; fraction 1 returns point.
	// Identical points make delta 0, so A and B become 0/0.
	val A = Math.sin((1-f)*delta)/Math.sin(delta);
	val B = Math.sin(f*delta)/Math.sin(delta);

	val x = Math.cos(lat1) * A * Math.cos(lng1) + Math.cos(lat2) * B * Math.cos(lng2);
	val y = Math.cos(lat1) * A * Math.sin(lng1) + Math.cos(lat2) * B * Math.sin(lng2);
	val z = A * Math.sin(lat1)                  + B * Math.sin(lat2);

	val lat = atan2(z, sqrt(x * x + y * y))
	val lng = atan2(y, x)

	// The result is written into out and returned, so a caller can reuse one MutableLatLng.
	return out.set(lat.toDegrees(), Dms.wrap180(lng.toDegrees()))
}

internal fun LatLng.alongTrackDistanceTo(pathStart: LatLng, pathEnd: LatLng, /* in meters */radius: Double = 6.371E6): Double {

    val distance = pathStart.distanceTo(this, radius) / radius

    val bearing = pathStart.initialBearingTo(this).toRadians()
    val pathBearing = pathStart.initialBearingTo(pathEnd).toRadians()
    val crossTrackAngularDistance = asin(sin(distance) * sin(bearing - pathBearing))
    // Unsigned along-track angle, taken from the spherical right triangle built by the cross-track
    // offset.
    val distanceAlongTrack = acos(cos(distance) / abs(cos(crossTrackAngularDistance)))
	// Negative when the point lies behind the path start. For example, a bearing 180° from the
	// path bearing gives cos = -1.
	return distanceAlongTrack.let { it * sign(cos(pathBearing - bearing)) }.let { it * radius }
}

/**
 * Multiplies by 180/π.
 */
private fun Double.toDegrees(): Double = this * 57.29577951308232

/**
 * Multiplies by π/180.
 */
private fun Double.toRadians(): Double = this * 0.017453292519943295
