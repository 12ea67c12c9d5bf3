/*
 * Navigation failure with no message and no cause, named for a missing route.
 */
package il.co.jaldaza.navigation.machine

class NoNewRouteException : NavigationException(null)
