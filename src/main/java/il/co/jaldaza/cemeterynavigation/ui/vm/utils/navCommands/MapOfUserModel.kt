/*
 * Derives both per-user models from one map id stream. The exit model receives the map id itself,
 * while the parking model receives only whether a map id is present.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands

import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.navigation.data.MapId

class MapOfUserModel(router: NavCommandsRouter, mapOfUserLive: LiveData<MapId?>) {
    val navigateToExit: NavigateToExitModel = NavigateToExitModel(mapOfUserLive, router)
    val navigateToParking: NavigateToParkingModel = NavigateToParkingModel(mapOfUserLive.map { it != null }, router)
}
