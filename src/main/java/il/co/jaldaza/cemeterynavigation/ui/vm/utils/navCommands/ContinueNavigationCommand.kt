/*
 * A continue-navigation action whose availability comes from the navigation service's state, and
 * whose execution opens the continue-navigation target through the router.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.navigation2.NavigationService
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.map

class ContinueNavigationCommand(
    private val router: NavCommandsRouter,
) : OptionalNavCommand {

    /**
     * True whenever any navigation is active, whatever its destination, unlike the per-deceased
     * variant that also matches the place.
     */
    override val canExecute: LiveData<Boolean> =
        inject(NavigationService).stateLive.map { it.isActive }
    override val name = NavCommandName.ContinueNavigation

    override fun execute() {
        router.open(NavCommandsTarget.ContinueNavigation())
    }
}
