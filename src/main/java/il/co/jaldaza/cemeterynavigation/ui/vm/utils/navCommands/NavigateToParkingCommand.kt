/*
 * Exposes navigation to the remembered parking spot as an optional command, delegating its enabled
 * flag and action to the parking model.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands

import il.co.jaldaza.kmp.reactive.LiveData

internal class NavigateToParkingCommand(
    private val navigateToParkingModel: NavigateToParkingModel,
) : OptionalNavCommand {
    override val canExecute: LiveData<Boolean> = navigateToParkingModel.isEnable

    override fun execute() {
        navigateToParkingModel.navigate()
    }

    override val name: NavCommandName = NavCommandName.NavigateToParking
}
