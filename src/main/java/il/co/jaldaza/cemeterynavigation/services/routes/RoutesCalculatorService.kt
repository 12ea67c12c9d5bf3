/*
 * Contract for turning a destination query into routes. Implementations resolve map ids and floors
 * and build routes either from the user's location or from a given origin.
 */
package il.co.jaldaza.cemeterynavigation.services.routes

import il.co.jaldaza.cemeterynavigation.data.Floor
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DetailedRoute
import il.co.jaldaza.navigation.data.AccuracyLocation
import il.co.jaldaza.navigation.data.DesirePlace
import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.PlaceReference
import il.co.jaldaza.navigation.data.Route

interface RoutesCalculatorService {
    suspend fun getMapId(destination: DesirePlace): MapId?

    suspend fun askNavigationRoute(params: AskNavigationParams): Route?
    suspend fun askRoute(query: DestinationQuery, origin: PlaceReference): Route?
    suspend fun getFloorsAt(mapId: MapId, location: AccuracyLocation): List<Floor>

    suspend fun askNavigationDetailedRoute(params: AskNavigationParams): DetailedRoute?
    suspend fun askNavigationDetailedRoutes(params: AskNavigationParams): List<DetailedRoute>

    /**
     * The companion object is the key used to register and fetch the implementation through the
     * service locator.
     */
    companion object: ServiceLocator.Key<RoutesCalculatorService> {}
}
