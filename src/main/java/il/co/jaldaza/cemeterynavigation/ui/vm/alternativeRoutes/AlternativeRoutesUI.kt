/*
 * Contract for a routes screen: routes arrive as a Fetch of detailed routes, the travel mode can
 * be observed and set, loading can be retried, and FloorsSelectionRequest offers floors to pick.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.alternativeRoutes

import il.co.jaldaza.cemeterynavigation.data.Floor
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DetailedRoute
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.navigation.data.TravelMode

interface AlternativeRoutesUI {

	val routesLive: LiveData<Fetch<List<DetailedRoute>>>

	val travelModeLive: LiveData<TravelMode>

	fun selectTravelMode(travelMode: TravelMode)

	fun retryGetRoutes()

	interface FloorsSelectionRequest {

		val floors: List<Floor>
		fun selectFloor(floor: Floor)
	}
}
