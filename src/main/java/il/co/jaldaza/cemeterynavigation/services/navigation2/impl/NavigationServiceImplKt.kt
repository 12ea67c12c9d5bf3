@file:JvmName("NavigationServiceImplKt")

package il.co.jaldaza.cemeterynavigation.services.navigation2.impl

import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.data.TravelData
import il.co.jaldaza.navigation.machine.ActiveState

/**
 * Accuracy values at or above this many meters count as inaccurate.
 */
internal const val INACCURATE_MIN_METERS = 10.0
private const val TAG_NAVIGATION_SERVICE = "NavigationService"

/**
 * The route defaults to the state's own route, but a caller may pass another route.
 */
internal fun ActiveState.getCurrentTravelData(route: Route = this.route): TravelData {
    return TravelData(
        navMapId = navMapId,
        travelMode = travelMode,
        desireDestination = desireDestination,
        route = route,
    )
}
