/*
 * Holds a serializable receiver-side broadcast event that extends BroadcastEvent and implements
 * BroadcastEventLike, with custom serializers for the id, date and status fields.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

import il.co.jaldaza.kmp.time.Instant
import kotlinx.serialization.Serializable

/**
 * Only id and status have no default, so decoding needs both, while absent optional keys become
 * null; broadcastLink is the one field not overriding an inherited member.
 */
@Serializable
data class ReceiverEvent(
    @Serializable(with = EventIdSerializer::class)
    override val id: EventId,
    override val title: String? = null,
    override val deceased: BroadcastDeceased? = null,
    @Serializable(with = InstantSerializer::class)
    override val date: Instant? = null,
    @Serializable(with = EventStatusSerializer::class)
    override val status: EventStatus,
    val broadcastLink: String? = null,
    override val fileAvailable: Boolean? = null,
) : BroadcastEvent(), BroadcastEventLike
