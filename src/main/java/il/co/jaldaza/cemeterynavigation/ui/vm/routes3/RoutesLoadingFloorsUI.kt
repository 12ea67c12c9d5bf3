/*
 * Sub-UI contract for picking one entry from a list of floors.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.data.Floor

interface RoutesLoadingFloorsUI: RoutesUI.SubUI {

	val floors: List<Floor>
	fun selectFloor(floor: Floor)
}
