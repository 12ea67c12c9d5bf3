/*
 * Serves broadcast event lists and single events from a ResourcesCache whose loaders fetch through
 * BroadcastRepo. Before each load, beforeGet registers a handler for incoming cloud messages, at
 * most once, and asks the topic subscription to retry. After that, each message invalidates the
 * cached entries it affects, so later reads reload them.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo.live

import il.co.jaldaza.cemeterynavigation.appCoroutineScope
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEvent
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventParams
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventSummary
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastRepo
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastUserId
import il.co.jaldaza.cemeterynavigation.services.cloudMessaging.FBCMessaging
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId
import il.co.jaldaza.kmp.reactive.Lifetime
import il.co.jaldaza.kmp.reactive.Refreshable
import il.co.jaldaza.kmp.reactive.manualRetryable

class BroadcastLiveRepoImpl(
    private val messaging: FBCMessaging,
    private val repo: BroadcastRepo
) : BroadcastLiveRepo {
    /**
     * Each append pairs a key filter with a loader: toKey yields null for the other key type, so
     * list keys reach only the first loader and event keys only the second.
     */
    private val cache = ResourcesCache.Builder()
        .append(toKey = { key -> key as? EventListKey }) { key ->
            beforeGet()
            repo.getEvents(key.userId, key.regionId)
        }
        .append(toKey = { key -> key as? EventKey }) { key ->
            beforeGet()
            try {
                repo.getEvent(key.params)
            } catch (e: NoSuchElementException) {
                null
            }
        }
        .onGet {
            subscribeToTopicRetryable.retry()
        }
        .build()

    internal data class EventListKey(
        val userId: BroadcastUserId,
        val regionId: RegionId?
    ) : ResourcesCache.Key<List<BroadcastEventSummary>>

    internal data class EventKey(
        val params: BroadcastEventParams
    ) : ResourcesCache.Key<BroadcastEvent?>

    /**
     * Guards subscribeToMessage so the handler is registered at most once; it is set only after
     * subscribe returns.
     */
    private var subscribedToMessage = false
    internal suspend fun beforeGet() {
        subscribeToMessage()
        subscribeToTopic()
    }

    private fun subscribeToMessage() {
        if (subscribedToMessage) return
        // Example: a message with data eventId "42" drops every list entry plus the EventKey whose
        // idString is "42".
        messaging.onMessageReceived.subscribe(Lifetime.forever) { message ->
            val eventId = message.data["eventId"]
            // Any broadcast message invalidates the event lists and the matching event
            cache.invalidate { key -> key is EventListKey || (key is EventKey && key.params.eventId.idString == eventId) }
        }
        subscribedToMessage = true
    }

    /**
     * Wraps the topic subscription on appCoroutineScope; both beforeGet and onGet trigger it
     * through retry().
     */
    private val subscribeToTopicRetryable: Refreshable<Unit> = appCoroutineScope.manualRetryable {
        messaging.subscribeToTopic("broadcasts")
    }

    private fun subscribeToTopic() {
        subscribeToTopicRetryable.retry()
    }

    /**
     * Keys are data classes, so repeated calls with equal arguments map to the same cache entry.
     */
    override fun resourceEvents(userId: BroadcastUserId, regionId: RegionId?) = cache[EventListKey(userId, regionId)]
    override fun resourceEvent(params: BroadcastEventParams) = cache[EventKey(params)]
}
