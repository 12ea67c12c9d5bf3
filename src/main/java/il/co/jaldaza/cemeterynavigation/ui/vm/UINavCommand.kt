/*
 * Wraps a NavCommand, forwarding every member to the wrapped command.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm

import il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands.NavCommand

class UINavCommand(private val command: NavCommand) : NavCommand by command
