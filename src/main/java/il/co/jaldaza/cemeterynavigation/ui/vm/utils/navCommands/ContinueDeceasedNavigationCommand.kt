/*
 * A continue-navigation action bound to one deceased: the router's last routes-screen status
 * drives its availability, and execution asks that router to open the target.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands

import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.map

class ContinueDeceasedNavigationCommand(
    private val deceasedId: DeceasedId,
    private val router: NavCommandsRouter,
) : OptionalNavCommand {

    // Available only while navigation to this deceased's place is active
    override val canExecute: LiveData<Boolean> = router.lastRoutesScreenStatus.map {
        // A null status, meaning none recorded yet, yields false; the id is matched by converting
        // it to a place reference.
        it != null &&
                it.concretePlace == deceasedId.toPlaceReference() &&
                it.navigationIsActive
    }
    override val name = NavCommandName.ContinueDeceasedNavigation

    override fun execute() {
        // The target carries no deceased id and execute does not recheck canExecute, so callers
        // should run it only while it reads true.
        router.open(
            NavCommandsTarget.ContinueNavigation()
        )
    }
}
