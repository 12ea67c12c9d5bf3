/*
 * Base of the navigation inputs that the state machine accepts.
 */
package il.co.jaldaza.navigation.machine

sealed class NavInput : ExtendedNavInput()
