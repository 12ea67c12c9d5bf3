package il.co.jaldaza.navigation.machine.internal

import il.co.jaldaza.navigation.data.AccuracyLocation
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.data.leastMetersTo
import il.co.jaldaza.navigation.logic.locationClosestTo

class Constants(

    /**
     * When navigation stops, we look for a point on the travel back to the origin which is at least
     * this amount of meters before the closest point.
     */
    val PROGRESS_BACK_MIN_METERS: Double,

    /**
     * If the user is at least this many meters away from the closest point of the route,
     * he is considered deviating.
     */
    val DEVIATION_MIN_METERS: Double,

    /**
     * Maximum distance from the origin not to send a notification to the user, in meters.
     */
    val DELAYED_NOTIFICATION_MAX_METERS: Double,

    /**
     * Maximum distance from the destination to consider the user at the destination, in meters.
     */
    val ARRIVAL_MAX_METERS: Double
) {
    /**
     * The limit is inclusive: with DEVIATION_MIN_METERS = 10.0, exactly 10 meters from the closest
     * point already counts as deviating.
     */
    fun isDeviating(signal: AccuracyLocation, route: Route) =
        signal.leastMetersTo(route.locationClosestTo(signal)) >= DEVIATION_MIN_METERS
}
