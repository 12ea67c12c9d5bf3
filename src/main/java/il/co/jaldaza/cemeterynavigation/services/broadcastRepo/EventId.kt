/*
 * Wraps a string event identifier, serialized through a custom serializer.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

import kotlinx.serialization.Serializable

@Serializable(with = EventIdSerializer::class)
data class EventId(
    val idString: String
)
