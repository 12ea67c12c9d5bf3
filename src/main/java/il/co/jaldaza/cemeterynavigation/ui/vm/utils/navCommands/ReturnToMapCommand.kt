/*
 * Returns to the last routes screen for a given deceased, offered only when that screen targeted
 * this place and its navigation is not active.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands

import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.map

internal class ReturnToMapCommand(
    private val deceasedId: DeceasedId,
    private val router: NavCommandsRouter,
) : OptionalNavCommand {
    override val canExecute: LiveData<Boolean> =
        router.lastRoutesScreenStatus.map {
            if (it == null) {
                false
            } else {
                it.concretePlace == deceasedId.toPlaceReference() && !it.navigationIsActive
            }
        }

    /**
     * Reuses the recorded screen input to continue that screen, and does nothing when no status is
     * recorded.
     */
    override fun execute() {
        router.lastRoutesScreenStatus.currentValue()?.lastInput?.let {
            router.open(NavCommandsTarget.ContinueRouteScreen(it))
        }
    }

    override val name: NavCommandName = NavCommandName.ReturnToMap
}
