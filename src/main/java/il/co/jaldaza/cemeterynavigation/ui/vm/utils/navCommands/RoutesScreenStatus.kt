/*
 * Snapshot of the last routes screen input and whether its navigation is active.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands

import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.navigation.data.PlaceReference
import il.co.jaldaza.navigation.data.toConcretePlaceOrNull

data class RoutesScreenStatus(
    val lastInput: ScreensService.RoutesScreenInput,
    val navigationIsActive: Boolean,
) {
    /**
     * Recomputed from the input on each read, not stored.
     */
    val concretePlace: PlaceReference?
        get() = lastInput.desireDestination.toConcretePlaceOrNull()
}
