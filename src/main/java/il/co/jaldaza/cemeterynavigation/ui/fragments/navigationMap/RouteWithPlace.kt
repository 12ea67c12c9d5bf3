/*
 * Pairs a route with the location shown as its destination, so that readers always get a non-null
 * destination.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap

import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.Route

class RouteWithPlace(route: Route, destinationLocation: NavLocation?) {
    val route: Route = route
    // falls back to the last point of the route
    val destinationLocation: NavLocation = destinationLocation
        ?: route.pointsLocations.last()

    /**
     * Prints both fields for logging and debugging.
     */
    override fun toString(): String {
        return "RouteWithPlace(route=$route, destinationLocation=$destinationLocation)"
    }
}
