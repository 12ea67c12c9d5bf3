/*
 * Shows a chosen route by replacing the view model's sub-view-model with a route screen for that
 * route and map area.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.data.GeoArea
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DetailedRoute

class RoutesVM2RouteSelector(
    internal val vm: RoutesVM2,
) : (DetailedRoute, GeoArea?) -> Unit {
    override fun invoke(detailedRoute: DetailedRoute, mapArea: GeoArea?) {
        vm.setSubVM(RoutesRouteVM(
            detailedRouteValue = detailedRoute,
            screensService = vm.screensService,
            callbacks = RoutesVM2RouteCallbacks(
                selector = this,
                detailedRoute = detailedRoute,
                mapArea = mapArea,
            ),
            mapArea = mapArea,
        ))
    }
}
