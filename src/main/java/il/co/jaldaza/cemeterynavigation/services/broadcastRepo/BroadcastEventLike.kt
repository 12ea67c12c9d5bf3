/*
 * A sealed contract that adds an id, a status and a nullable fileAvailable flag to the event
 * details.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

sealed interface BroadcastEventLike : BroadcastEventDetailsLike {
    val id: EventId
    val fileAvailable: Boolean?
    val status: EventStatus
}
