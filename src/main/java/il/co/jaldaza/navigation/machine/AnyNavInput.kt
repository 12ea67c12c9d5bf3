/*
 * Sealed marker interface; its implementations must share its module and package.
 */
package il.co.jaldaza.navigation.machine

sealed interface AnyNavInput
