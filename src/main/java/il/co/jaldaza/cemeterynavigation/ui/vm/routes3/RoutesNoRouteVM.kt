/*
 * Backs the no-route screen with a fixed destination, and loading a route is delegated to a
 * callback supplied by the caller.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.navigation.data.DestinationQuery

internal class RoutesNoRouteVM(
    val destinationQuery: DestinationQuery,
    destinationPlace: RoutesUI.Destination,
    val loadRoute: () -> Unit,
    private val screensService: ScreensService
) : RoutesNoRouteUI {
    override val destination = destinationPlace
    /**
     * Computed once at construction, only a concrete place gets a share command, and AnyGate gets
     * null.
     */
    override val destinationShare =
        when (destinationPlace) {
            is RoutesUI.Destination.AnyGate -> null
            is RoutesUI.Destination.Concrete -> destinationPlace.place.shareCommand(screensService)
        }


    override fun loadRoute() {
        // This resolves to the constructor lambda property, not to this method.
        loadRoute.invoke()
    }

    override fun openDestination() {
        screensService.openDestination(destination)
    }
}
