/*
 * Runs the route lookup for one destination query and moves the routes screen to its result.
 * Progress updates show either a floor picker or the loading screen; no route loads the no-route
 * screen, and a found route is shown with the map's inner bounds.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.Floor
import il.co.jaldaza.cemeterynavigation.data.GeoArea
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DetailedRoute
import il.co.jaldaza.cemeterynavigation.services.routes.AskNavigationParams
import il.co.jaldaza.cemeterynavigation.services.routes.ComputeQueryProgress
import il.co.jaldaza.cemeterynavigation.services.routes.ComputeQueryProgressInfo
import il.co.jaldaza.navigation.data.DestinationQuery

suspend fun RoutesVM2.performMainLoadingForInput(query: DestinationQuery,
                                                 setLoadingScreen: (ComputeQueryProgressInfo?, DestinationQuery) -> Unit,
                                                 addHistory: (Deceased) -> Unit,
                                                 setRouteScreen: (DetailedRoute, GeoArea?) -> Unit,
                                                 loadNoRouteScreen: suspend (DestinationQuery) -> Unit) {
	val params = AskNavigationParams(
		query,
		{
			// A floor choice swaps in a sub-VM whose selectFloor passes the pick back to the
			// progress object; any other update, null included, refreshes the loading screen.
			if (it is ComputeQueryProgress.SelectingFloor)
				setSubVM(object : RoutesLoadingFloorsUI {
					override val floors: List<Floor> get() = it.floors
					override fun selectFloor(floor: Floor) {
						it.select(floor)
					}
				})
			else setLoadingScreen(it?.info, query)
		},
		{
			onNoPreciseLocation.invoke(Unit)
		}
	)
	val route = routesCalc.askNavigationDetailedRoute(params)
	if (route == null) {
		loadNoRouteScreen(query)
		onNoRouteFound.invoke(Unit)
	} else {
		// Only a deceased destination is added to history; other destination kinds yield null and
		// skip it.
		route.destination.visitOrNull(ifDeceased = { it })?.let(addHistory)
		val area = inject(DataRepo).getInsideBoundsOfMap(route.mapId)

		setRouteScreen(route, area)
	}
}
