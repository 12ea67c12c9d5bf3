/*
 * Open subtype of BroadcastUpdateException; its cause is optional and defaults to null.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

open class NoAvailableBroadcastException(
    message: String,
    cause: Throwable? = null,
) : BroadcastUpdateException(message, cause)
