/*
 * Bundles a user id, an event id and an optional event type.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

data class BroadcastEventParams(
    val userId: BroadcastUserId,
    val eventId: EventId,
    val eventType: EventType?
)
