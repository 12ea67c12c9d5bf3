/*
 * Immutable event details implementing BroadcastEventDetailsLike, plus an optional image URL;
 * since every field defaults to null, BroadcastEventDetails() is valid.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

import il.co.jaldaza.kmp.time.Instant

data class BroadcastEventDetails(
    override val title: String? = null,
    override val deceased: BroadcastDeceased? = null,
    override val date: Instant? = null,
    val imageUrl: String? = null
) : BroadcastEventDetailsLike
