/*
 * Common contract for a named navigation action that can be run.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands

interface NavCommand {
    val name: NavCommandName
    fun execute()
}
