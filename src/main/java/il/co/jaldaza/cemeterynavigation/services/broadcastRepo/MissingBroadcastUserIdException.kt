/*
 * Unchecked exception that carries only a message, with no cause attached.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

internal class MissingBroadcastUserIdException(message: String) : RuntimeException(message)
