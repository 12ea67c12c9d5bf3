/*
 * Shows the no-route screen as the view model's sub-view-model, holding the query and its resolved
 * destination. Its load-route action goes through RoutesVM2NoRouteRetry to reload the route on
 * this same view model.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.navigation.data.DestinationQuery

class RoutesVM2NoRouteHandler(
    internal val vm: RoutesVM2,
) : (RoutesUI.Destination, DestinationQuery) -> Unit {
    override fun invoke(destinationPlace: RoutesUI.Destination, query: DestinationQuery) {
        vm.setSubVM(RoutesNoRouteVM(
            destinationQuery = query,
            destinationPlace = destinationPlace,
            loadRoute = RoutesVM2NoRouteRetry(this),
            screensService = vm.screensService,
        ))
    }
}
