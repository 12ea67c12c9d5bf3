package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.AccuracyLocation

/**
 * A location fix as the location services deliver it: coordinates with their accuracy radius in
 * meters, and what the source knows of the movement.
 */
data class SignalLocation(
    override val lat: Double,
    override val lng: Double,
    override val accuracy: Double = 0.0,
    val speedKmh: Double? = null,
    val distanceFromTop: Float? = null,
) : AccuracyLocation
