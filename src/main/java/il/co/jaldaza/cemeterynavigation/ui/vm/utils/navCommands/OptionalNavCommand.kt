/*
 * A navigation command that also publishes whether it can run now.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands

import il.co.jaldaza.kmp.reactive.LiveData

internal interface OptionalNavCommand : NavCommand {
    val canExecute: LiveData<Boolean>
}
