package il.co.jaldaza.cemeterynavigation.services.routing

import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventLike

/**
 * Routing that shares a broadcast event.
 */
internal data class ShareBroadcastRouting(
    val event: BroadcastEventLike,
) : Routing()
