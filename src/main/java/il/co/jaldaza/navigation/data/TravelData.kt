/*
 * Bundles a planned trip: the map it runs on, how the traveller moves, the wanted destination and
 * the chosen route.
 */
package il.co.jaldaza.navigation.data

data class TravelData(
    val navMapId: MapId,
    val travelMode: TravelMode,
    val desireDestination: DesirePlace,
    val route: Route,
) {

    /**
     * Prints only the map id, travel mode and the route's origin and destination. It leaves out
     * the desired destination and the rest of the route.
     */
    override fun toString(): String = "TravelData" +
                                      "{" + " navMapId=" + navMapId +
                                      ", travelMode=" + travelMode +
                                      ", route={origin=" + route.origin + ", destinationQuery=" + route.destination + ", ...)" +
                                      "}"
}
