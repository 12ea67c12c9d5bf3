/*
 * Bearing helpers that treat NaN as absent, and conversions that wrap locations into MapLocation.
 */
package il.co.jaldaza.navigation.viewing

import il.co.jaldaza.navigation.data.AccuracyLocation
import il.co.jaldaza.navigation.data.NavLocation

val MapLocation.hasBearing get() = !bearingOrNan.isNaN()

/**
 * Returns the stored bearing unless it is NaN, otherwise the lambda's result, or whatever it
 * throws.
 */
inline fun MapLocation.getBearingOrElse(alternative: () -> Float) = if (bearingOrNan.isNaN()) {
    alternative()
} else {
    bearingOrNan
}

@Suppress("NOTHING_TO_INLINE")
inline val MapLocation.bearingOrThrow get() = getBearingOrElse {
    throw IllegalStateException("no bearing.")
}

fun AccuracyLocation.toMapPosition(bearing: Float = Float.NaN) =
    MapLocation.fromAccuracyLocation(this, bearing)

/**
 * No source location is kept here, so toString prints the raw fields.
 */
fun NavLocation.toMapPosition(accuracy: Double = 0.0, bearing: Float = Float.NaN) =
    MapLocation.of(lat, lng, accuracy, bearing)
