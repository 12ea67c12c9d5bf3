/*
 * Handles a destination query in three steps. It turns a gate, place id or labeled location into a
 * RoutesUI destination. It records deceased destinations in history. Then it shows the no-route
 * screen.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.visitSuspend

class RoutesVM2DestinationResolver(
    internal val vm: RoutesVM2,
    private val addHistory: RoutesVM2AddHistoryHandler,
    private val setNoRouteScreen: RoutesVM2NoRouteHandler
) : suspend (DestinationQuery) -> Unit {
    override suspend fun invoke(query: DestinationQuery) {
        // visitSuspend chooses the handler by the kind of destination; the place-id branch
        // receives this resolver so it can reach the view model's data repository.
        val destinationPlace = query.destination.visitSuspend(
            ifGate = RoutesVM2AnyGateDestination(),
            ifPlaceId = RoutesVM2IdPlaceDestination(this),
            ifLocation = RoutesVM2LocationDestination()
        )

        // Save to history if the concrete destination is a deceased
        (destinationPlace as? RoutesUI.Destination.Concrete)?.place?.visitOrNull(
            ifDeceased = RoutesVM2DeceasedIdentity
        )?.let(addHistory)

        // This runs in every case; the history save is launched separately and not awaited.
        setNoRouteScreen(destinationPlace, query)
    }
}
