package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.AccuracyLocation
import il.co.jaldaza.navigation.data.geoDistanceMeter

/**
 * Altitude used for both points when measuring distances, since the altitude
 * of a location is not taken into account.
 */
private const val DEFAULT_ALT = 0.0

/**
 * Enables destructuring as (lat, lng, alt).
 */
public operator fun AccuracyLocation.component1(): Double = lat
public operator fun AccuracyLocation.component2(): Double = lng
public operator fun AccuracyLocation.component3(): Double = alt

public fun AccuracyLocation.metersTo(other: AccuracyLocation): Double =
    geoDistanceMeter(lat, lng, DEFAULT_ALT, other.lat, other.lng, DEFAULT_ALT)

/**
 * Lower bound on the real separation: each accuracy radius is subtracted, floored at zero. With 50
 * m apart and accuracies 10 and 15, the result is 25 m.
 */
public fun AccuracyLocation.leastMetersTo(other: AccuracyLocation): Double {
    val dist = accuracy + other.accuracy
    return (metersTo(other) - dist).coerceAtLeast(0.0)
}
