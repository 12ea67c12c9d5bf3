/*
 * Base exception for navigation failures, with an optional message and cause.
 */
package il.co.jaldaza.navigation.machine

open class NavigationException(message: String?, cause: Throwable? = null): Exception(message, cause)
