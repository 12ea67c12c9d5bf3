/*
 * Serializable summary of a broadcast event that implements BroadcastEventLike, with custom
 * serializers for its id, date and status fields.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

import il.co.jaldaza.kmp.time.Instant
import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from the input, but id and status have no default and
 * must be present to decode.
 */
@Serializable
data class BroadcastEventSummary(
    @Serializable(with = EventIdSerializer::class) override val id: EventId,
    override val title: String? = null,
    override val deceased: BroadcastDeceased? = null,
    val imageUrl: String? = null,
    @Serializable(with = InstantSerializer::class) override val date: Instant? = null,
    @Serializable(with = EventStatusSerializer::class) override val status: EventStatus,
    override val fileAvailable: Boolean? = null,
    val userOwned: Boolean = false,
) : BroadcastEventLike
