/*
 * Declares the live broadcast repository: event summaries per user and optional region, and one
 * event looked up by params, each wrapped in a Resource.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo.live

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEvent
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventParams
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventSummary
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastUserId
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId

interface BroadcastLiveRepo {
    fun resourceEvents(userId: BroadcastUserId, regionId: RegionId?): Resource<List<BroadcastEventSummary>>
    fun resourceEvent(params: BroadcastEventParams): Resource<BroadcastEvent?>

    /**
     * The companion is the ServiceLocator key under which an implementation is registered.
     */
    companion object : ServiceLocator.Key<BroadcastLiveRepo>
}
