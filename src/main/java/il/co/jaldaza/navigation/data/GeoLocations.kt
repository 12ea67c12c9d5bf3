/*
 * Builds AccuracyLocation values and measures positions against each other: distances in meters,
 * compass bearings and intermediate points. Every distance helper goes through geoDistanceMeter,
 * and the accuracy-aware variants subtract the accuracy radius from that distance.
 */
package il.co.jaldaza.navigation.data

import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Every distance helper passes this value for both altitudes, so the altitude term is zero and
 * only surface distance counts.
 */
private const val DEFAULT_ALT = 0.0

//constructors
fun SignalLocation(lat: Double, lng: Double, alt: Double = DEFAULT_ALT, accuracy: Double = 0.0): AccuracyLocation {
  return AccuracyLocationImpl(lat, lng, alt, accuracy)
}

//conversion
fun NavLocation.toSignalLocation(alt: Double = DEFAULT_ALT, accuracy: Float = 0f): AccuracyLocation {
  return SignalLocation(this.lat, this.lng, alt, accuracy.toDouble())
}

//logical
// Haversine great-circle distance in meters, combined with the altitude difference.
fun geoDistanceMeter(lat1: Double, lon1: Double, alt1: Double, lat2: Double, lon2: Double, alt2: Double): Double {
  val auxR = 6371.0
  val auxRad = PI / 180
  val x = sin((lat2 - lat1) * auxRad / 2) * sin((lat2 - lat1) * auxRad / 2) +
    cos(lat1 * auxRad) * cos(lat2 * auxRad) *
    sin((lon2 - lon1) * auxRad / 2) *
    sin((lon2 - lon1) * auxRad / 2)

  // Uses a 6371 km mean Earth radius and multiplies by 1000, so the result is in meters.
  var gcDist = 2 * auxR * atan2(sqrt(x), sqrt(1 - x)) * 1000
  var altDist = (alt1 - alt2)

  // Squaring both parts and taking the root combines them as a right triangle. For example, 300 m
  // of ground and 400 m of altitude give 500.
  gcDist *= gcDist
  altDist *= altDist

  return sqrt((gcDist + altDist))
}

//AccuracyLocation
fun AccuracyLocation.metersTo(other: AccuracyLocation): Double {
  return geoDistanceMeter(lat, lng, DEFAULT_ALT, other.lat, other.lng, DEFAULT_ALT)
}

infix fun AccuracyLocation.metersTo(other: NavLocation): Double {
  return geoDistanceMeter(lat, lng, DEFAULT_ALT, other.lat, other.lng, DEFAULT_ALT)
}

fun AccuracyLocation.leastMetersTo(other: AccuracyLocation): Double {
  // Subtracts both accuracy radii and clamps at zero. For example, 100 m apart with accuracies 30
  // and 20 gives 50, while 40 m apart gives 0.
  return (metersTo(other) - (accuracy + other.accuracy)).coerceAtLeast(0.0)
}

infix fun AccuracyLocation.leastMetersTo(other: NavLocation): Double {
  return (metersTo(other) - accuracy).coerceAtLeast(0.0)
}

//NavLocation
fun NavLocation.metersTo(other: NavLocation): Double {
  return geoDistanceMeter(lat, lng, DEFAULT_ALT, other.lat, other.lng, DEFAULT_ALT)
}

private fun toRadians(degrees: Double): Double {
  return degrees * (Math.PI / 180)
}

private fun toDegrees(degrees: Double): Double {
  return degrees * (180 / Math.PI)
}

fun NavLocation.bearingTo(other: NavLocation): Float {
  val lat1 = toRadians(this.lat)
  val lng1 = toRadians(this.lng)
  val lat2 = toRadians(other.lat)
  val lng2 = toRadians(other.lng)
  val leg = lng2 - lng1

  val y = sin(leg) * cos(lat2)
  val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(leg)
  val bearing = toDegrees(atan2(y, x))
  // atan2 yields -180..180. Adding 360 and taking the modulo maps that to 0..360, so -90 becomes
  // 270.
  val res = (bearing + 360) % 360
  return res.toFloat()
}

fun AccuracyLocation.toLatLngString(): String {
  return "($lat,$lng)"
}

fun NavLocation.middleLocationTo(other: NavLocation, fraction: Double = 0.5): NavLocation {
  // Values outside 0..1 throw IllegalArgumentException. Interpolation is linear in degrees, not
  // along the great circle.
  require(fraction in 0.0..1.0) { "fraction must be in 0..1 range." }
  return NavLocation(
    lat + (other.lat - lat) * fraction,
    lng + (other.lng - lng) * fraction
  )
}
