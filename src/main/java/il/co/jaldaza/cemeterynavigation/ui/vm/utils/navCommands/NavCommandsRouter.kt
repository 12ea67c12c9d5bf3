/*
 * Turns a NavCommandsTarget into a screen routing and opens it through ScreensService. Commands
 * call open from execute and read lastRoutesScreenStatus to decide whether they apply. The status
 * pairs the last routes-screen input with whether navigation is currently active.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.navigation2.NavigationService
import il.co.jaldaza.cemeterynavigation.services.routing.RoutesRouting
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.cemeterynavigation.services.routing.routingNavigation
import il.co.jaldaza.cemeterynavigation.services.routing.routingNavigationToFuneral
import il.co.jaldaza.cemeterynavigation.services.routing.routingRoutesContinueNavigation
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesUI
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Subject
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.map

class NavCommandsRouter {
    private val _onOpen: Subject<NavCommandsTarget> = Subject()
    private val navigationService = inject(NavigationService)
    private val routingInfoService = inject(ScreensService)
    private val screensService = inject(ScreensService)

    /**
     * Emits null while there is no last routes-screen input. Otherwise it emits a status for that
     * input, and it re-emits whenever the input or the navigation's active flag changes.
     */
    val lastRoutesScreenStatus: LiveData<RoutesScreenStatus?> = combine(
        routingInfoService.lastRoutesScreenInput,
        navigationService.stateLive.map { it.isActive },
    ) { screenInput, isNavigationActive ->
        screenInput?.let { RoutesScreenStatus(it, isNavigationActive) }
    }

    fun open(target: NavCommandsTarget) {
        // The when is an expression over a sealed class, so it must cover every target, and a new
        // NavCommandsTarget subclass will not compile until it gets a branch here.
        val routing = when(target) {
            is NavCommandsTarget.OpenNavigationQuery -> {
                routingNavigation(target.place)
            }
            is NavCommandsTarget.ContinueNavigation -> {
                routingRoutesContinueNavigation(navigationService)
            }
            is NavCommandsTarget.ContinueRouteScreen -> {
                // Splits the previous routes-screen input into its place and travel mode.
                val (place, mode) = target.lastInput

                // Reopens the routes screen for the previous destination and travel mode, with
                // justContinue set to true.
                val screenInput = RoutesUI.MainInput.QueryMissingMap(
                    destination = place,
                    travelMode = mode,
                    justContinue = true
                )

                RoutesRouting(screenInput)
            }
            is NavCommandsTarget.OpenFuneralNavigation -> {
                routingNavigationToFuneral(target.reference)
            }
        }

        screensService.openRouting(routing)
    }
}
