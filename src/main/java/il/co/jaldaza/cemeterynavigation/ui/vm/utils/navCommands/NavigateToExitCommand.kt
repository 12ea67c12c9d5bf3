/*
 * Exposes exit navigation as an optional command by passing both its enabled flag and its action
 * through to the shared exit model.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands

import il.co.jaldaza.kmp.reactive.LiveData

internal class NavigateToExitCommand(
    private val navigateToExitModel: NavigateToExitModel,
) : OptionalNavCommand {
    override val canExecute: LiveData<Boolean> = navigateToExitModel.isEnable

    override fun execute() {
        navigateToExitModel.navigate()
    }

    override val name: NavCommandName = NavCommandName.NavigateToExit
}
