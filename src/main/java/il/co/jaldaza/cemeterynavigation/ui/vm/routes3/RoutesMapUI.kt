/*
 * Exposes map state as nullable LiveData values, and ViewingMode lists four display modes, one
 * tied to a building.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.navigation.data.BuildingId
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation

interface RoutesMapUI {
	val mapId: LiveData<MapId?>
	val userLocation: LiveData<UIUserLocation?>
	val destination: LiveData<NavLocation?>
	val route: LiveData<RoutesUI.UIRoute?>
	val userPseudoBearing: LiveData<Double?>
	val viewingMode: LiveData<ViewingMode?>

	sealed class ViewingMode{
		object Route: ViewingMode()
		object NoRoute: ViewingMode()
		object Navigation: ViewingMode()
		// As a data class, two values with the same buildingId are equal, while the three object
		// modes are singletons.
		data class NavigationBuilding(val buildingId: BuildingId): ViewingMode()
	}

}
