/*
 * Describes a transmitter broadcast event: the shared event fields plus an optional RTMP link.
 * Only id and status must be given.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

import il.co.jaldaza.kmp.time.Instant
import kotlinx.serialization.Serializable

/**
 * The date is encoded through InstantSerializer instead of a default serializer.
 */
@Serializable
data class TransmitterEvent(
    // shared fields
    override val id: EventId,
    override val title: String? = null,
    override val deceased: BroadcastDeceased? = null,
    @Serializable(with = InstantSerializer::class)
    override val date: Instant? = null,
    override val status: EventStatus,

    val rtmpLink: String? = null,
    override val fileAvailable: Boolean? = null,
) : BroadcastEvent(), BroadcastEventLike
