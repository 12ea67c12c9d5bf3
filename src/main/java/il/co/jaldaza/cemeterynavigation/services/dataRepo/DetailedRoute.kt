/*
 * Bundles a computed route with its resolved origin and destination places and the query that
 * produced it. The query's destination, gate flag and map id are exposed as derived properties.
 * The constructor is internal, so only this module can create instances.
 */
package il.co.jaldaza.cemeterynavigation.services.dataRepo

import il.co.jaldaza.cemeterynavigation.data.PlaceUnion
import il.co.jaldaza.cemeterynavigation.data.isFromGate
import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.data.TravelData

class DetailedRoute internal constructor (
    val origin: PlaceUnion,
    val destination: PlaceUnion,
    val route: Route,
    private val detailedQuery: DetailedNavQuery
) {
    val destinationQuery: DestinationQuery
        get() = detailedQuery.destinationQuery
    val isFromGate: Boolean
        get() = detailedQuery.transitionQuery.isFromGate
    val mapId
        get() = destinationQuery.navMapId

    override fun toString(): String {
        return "DetailedRoute(destinationQuery=$destinationQuery, origin=$origin, destination=$destination, route=$route)"
    }

    /**
     * Builds a new TravelData on every read from the destination query's map id, travel mode and
     * destination, together with the route.
     */
    val travelData: TravelData
        get() = TravelData(destinationQuery.navMapId,destinationQuery.travelMode,destinationQuery.destination,route)
}
