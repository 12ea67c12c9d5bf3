/*
 * Sealed class implementing AnyNavInput; subclasses must share its module and package.
 */
package il.co.jaldaza.navigation.machine

sealed class ExtendedNavInput : AnyNavInput
