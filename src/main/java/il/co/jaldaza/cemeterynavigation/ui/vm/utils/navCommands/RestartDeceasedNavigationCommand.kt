/*
 * Restarts route navigation to a given deceased's place, enabled while the last routes screen
 * targeted that same place.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands

import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.navigation.data.DesirePlace

internal class RestartDeceasedNavigationCommand(
    private val deceasedId: DeceasedId,
    private val router: NavCommandsRouter,
) : OptionalNavCommand {
    /**
     * A null status makes the safe call yield null, which is unequal to the place, so the flag is
     * false.
     */
    override val canExecute: LiveData<Boolean> =
        router.lastRoutesScreenStatus.map {
            it?.concretePlace == deceasedId.toPlaceReference()
        }

    /**
     * Opens a fresh query instead of resuming the last input.
     */
    override fun execute() {
        router.open(
            NavCommandsTarget.OpenNavigationQuery(deceasedId.toPlaceReference() as DesirePlace)
        )
    }

    override val name: NavCommandName = NavCommandName.RestartDeceasedNavigation
}
