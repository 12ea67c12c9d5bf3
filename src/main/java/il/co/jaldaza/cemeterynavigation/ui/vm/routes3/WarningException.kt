/*
 * A plain Exception subclass that carries only a message string.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

internal class WarningException(message: String) : Exception(message)
