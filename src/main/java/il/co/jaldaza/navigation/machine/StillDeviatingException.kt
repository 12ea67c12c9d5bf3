/*
 * Navigation failure that needs a message, named for continued deviation.
 */
package il.co.jaldaza.navigation.machine

class StillDeviatingException(message: String): NavigationException(message)
