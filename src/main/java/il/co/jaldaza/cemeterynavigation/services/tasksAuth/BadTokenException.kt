/*
 * An exception type that carries only a message, with no cause.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksAuth

class BadTokenException(message: String) : Exception(message)
