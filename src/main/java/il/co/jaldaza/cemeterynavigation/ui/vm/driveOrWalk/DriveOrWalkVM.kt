/*
 * Turns a travel-mode choice into navigation to the routes screen for a fixed destination. The
 * view model keeps the place given at construction and asks the injected screen service to open
 * routing built from it.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.driveOrWalk

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.routing.RoutesRouting
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesUI
import il.co.jaldaza.navigation.data.DesirePlace
import il.co.jaldaza.navigation.data.TravelMode

class DriveOrWalkVM(
	private val place: DesirePlace,
) : BaseViewModel(), DriveOrWalkUI {

	private val screens: ScreensService = inject(ScreensService)

	/**
	 * The routes screen gets a query-missing-map input carrying both the stored place and the
	 * chosen mode. Each call opens a new routing and keeps no state here.
	 */
	override fun selectTravelMode(travelMode: TravelMode) {
		val input = RoutesUI.MainInput.QueryMissingMap(place, travelMode)
		val routing = RoutesRouting(input)
		screens.openRouting(routing)
	}

}
