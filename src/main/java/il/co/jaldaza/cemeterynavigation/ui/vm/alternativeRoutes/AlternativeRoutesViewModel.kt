/*
 * Implements AlternativeRoutesUI around one mutable query. routesRetryable computes detailed
 * routes from that query through the routes calculator, and routesLive exposes its state.
 * selectTravelMode writes a copied query, which travelModeLive also reads. While routes are
 * computed, progress goes to loadingInfo, and floor choices are wrapped so the UI can answer them.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.alternativeRoutes

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DetailedRoute
import il.co.jaldaza.cemeterynavigation.services.routes.AskNavigationParams
import il.co.jaldaza.cemeterynavigation.services.routes.ComputeQueryProgress
import il.co.jaldaza.cemeterynavigation.services.routes.RoutesCalculatorService
import il.co.jaldaza.cemeterynavigation.data.Floor
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.autoRetryableBy
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.TravelMode

class AlternativeRoutesViewModel(initialQuery: DestinationQuery) : BaseViewModel(), AlternativeRoutesUI {

	private val query = MutableLiveData(initialQuery, distinct = true)

	private val routesCalculator: RoutesCalculatorService = inject(RoutesCalculatorService)
	/**
	 * Receives a query value and hands it, with a progress callback, to the routes calculator.
	 */
	private val routesRetryable = autoRetryableBy(query) { query ->

		routesCalculator.askNavigationDetailedRoutes(
			AskNavigationParams(
				query = query,
				onProgress = {
					// Floor selection is exposed to the UI as a request it can answer
					if (it is ComputeQueryProgress.SelectingFloor) loadingInfo(object : AlternativeRoutesUI.FloorsSelectionRequest {

						override val floors: List<Floor>
							get() = it.floors

						// Forwards the UI's choice back to the same SelectingFloor progress object
						// that supplied the floors.
						override fun selectFloor(floor: Floor) {
							it.select(floor)
						}
					})
					else loadingInfo(it)
				},
				waitForAccurateLocation = false
			)
		)
	}

	override val routesLive: LiveData<Fetch<List<DetailedRoute>>>
		get() = routesRetryable.state

	override val travelModeLive: LiveData<TravelMode> = query.map { it.travelMode }

	override fun retryGetRoutes() {
		routesRetryable.retry()
	}

	override fun selectTravelMode(travelMode: TravelMode) {
		// Only travelMode changes; copy keeps every other field of the current query as it is.
		query.value = query.value.copy(travelMode = travelMode)
	}

}
