/*
 * A sealed base class whose subclasses must each supply a non-null EventStatus.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

sealed class BroadcastEvent {
    abstract val status: EventStatus
}
