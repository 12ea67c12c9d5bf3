/*
 * Offers navigation to a funeral meeting place as an always-available optional command that hands
 * its place reference to the router.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands

import il.co.jaldaza.cemeterynavigation.data.FuneralPlaceReference
import il.co.jaldaza.kmp.reactive.ConstLiveData
import il.co.jaldaza.kmp.reactive.LiveData

internal class NavigateToMeetingCommand(
    private val funeralPlaceReference: FuneralPlaceReference,
    private val router: NavCommandsRouter,
) : OptionalNavCommand {
    override val name: NavCommandName = NavCommandName.ToFuneralMeetingDeceased

    override fun execute() {
        router.open(NavCommandsTarget.OpenFuneralNavigation(funeralPlaceReference))
    }

    /**
     * The getter returns a new constant on each read, and the command is never disabled.
     */
    override val canExecute: LiveData<Boolean>
        get() = ConstLiveData(true)

}
