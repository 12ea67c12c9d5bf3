/*
 * Declares a Routing that carries one EventId and is not marked @Serializable.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventId

data class BroadcastEventRouting(val eventId: EventId) : Routing()
