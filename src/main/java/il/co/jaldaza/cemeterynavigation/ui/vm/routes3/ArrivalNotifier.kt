/*
 * Wraps RoutesVM2 as a function value that forwards each arrived destination to
 * notifyUserForArrival.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.navigation.data.PlaceReference

class ArrivalNotifier(private val vm: RoutesVM2) : (PlaceReference)->Unit {
	override fun invoke(destination: PlaceReference) {
		vm.notifyUserForArrival(destination)
	}
}
