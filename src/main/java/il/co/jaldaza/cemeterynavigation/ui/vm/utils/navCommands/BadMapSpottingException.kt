/*
 * An Exception subclass that adds nothing beyond the message it passes on.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands

class BadMapSpottingException(message: String) : Exception(message) {
}
