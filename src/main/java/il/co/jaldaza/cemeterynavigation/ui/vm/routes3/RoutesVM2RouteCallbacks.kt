/*
 * Callbacks for a route screen: starting navigation uses the travel data of the route the screen
 * was built for.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.data.GeoArea
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DetailedRoute

class RoutesVM2RouteCallbacks(
    private val selector: RoutesVM2RouteSelector,
    private val detailedRoute: DetailedRoute,
    private val mapArea: GeoArea?,
) : RoutesRouteVM.Callbacks {
    override fun startNavigation() = selector.vm.navService.startNavigation(detailedRoute.travelData)
    /**
     * Choosing another route goes back through the selector and keeps this screen's map area.
     */
    override fun selectRoute(route: DetailedRoute) = selector(route, mapArea)
}
