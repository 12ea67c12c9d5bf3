/*
 * Destinations that NavCommandsRouter.open can be asked to reach, each carrying only the data its
 * routing needs.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands

import il.co.jaldaza.cemeterynavigation.data.FuneralPlaceReference
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.navigation.data.DesirePlace

sealed class NavCommandsTarget {
    data class OpenNavigationQuery(
        val place: DesirePlace
    ): NavCommandsTarget()

    /**
     * Holds the last routes-screen input, which the router splits into place and travel mode.
     */
    data class ContinueRouteScreen(
        val lastInput: ScreensService.RoutesScreenInput
    ): NavCommandsTarget()

    // A data class needs at least one property.
    data class ContinueNavigation(
        val nothing: Unit = Unit
    ): NavCommandsTarget()

    data class OpenFuneralNavigation(
        val reference: FuneralPlaceReference
    ): NavCommandsTarget()
}
