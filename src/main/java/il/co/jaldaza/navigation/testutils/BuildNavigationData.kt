/*
 * Test helpers that run a RouteBuilder2 block with metric distances and return the route, or wrap
 * it in TravelData with map id 0.
 */
package il.co.jaldaza.navigation.testutils

import il.co.jaldaza.navigation.data.DesirePlace
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.data.TravelData
import il.co.jaldaza.navigation.data.TravelMode

fun buildTravelData(
    travelMode: TravelMode = TravelMode.Walk,
    action: RouteBuilder2.() -> Unit,
): TravelData {
    val route = RouteBuilder2.build(action = action)
    // This cast throws unless the block set a DesirePlace destination.
    return TravelData(MapId(0), travelMode, route.destination as DesirePlace, route)
}

fun buildRoute(action: RouteBuilder2.() -> Unit): Route {
    return RouteBuilder2.build(action = action)
}
