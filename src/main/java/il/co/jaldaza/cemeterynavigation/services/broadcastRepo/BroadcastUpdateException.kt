/*
 * Defines an open exception with a message and an optional cause, which other exception types can
 * subclass.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

open class BroadcastUpdateException(message: String, cause: Throwable? = null) :
    Exception(message, cause)
