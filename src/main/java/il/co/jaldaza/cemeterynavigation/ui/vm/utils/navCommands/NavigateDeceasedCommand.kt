/*
 * Offers navigation to a deceased's place, hidden while the last routes screen already targets
 * that same place.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands

import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.navigation.data.DesirePlace

class NavigateDeceasedCommand(
    private val deceasedId: DeceasedId,
    private val router: NavCommandsRouter
) : OptionalNavCommand {
    override val name: NavCommandName
        get() = NavCommandName.NavigateToDeceased

    /**
     * Builds a new mapped stream on each access. A null status, meaning no routes screen yet,
     * makes the command available.
     */
    override val canExecute: LiveData<Boolean>
        get() = router.lastRoutesScreenStatus.map {
            it?.concretePlace != deceasedId.toPlaceReference()
        }

    override fun execute() {
        router.open(NavCommandsTarget.OpenNavigationQuery(deceasedId.toPlaceReference() as DesirePlace))
    }
}
