/*
 * Defines the suspend-based contract for creating, fetching, listing, updating and acting on
 * broadcast events, registered under a ServiceLocator key, plus Gender name conversions and a user
 * id derived from the app instance id.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

import il.co.jaldaza.cemeterynavigation.data.Gender
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId

interface BroadcastRepo {
    /**
     * Null when unavailable; userIdOrThrow raises MissingBroadcastUserIdException in that case
     * instead.
     */
    val userId: BroadcastUserId?

    val userIdOrThrow: BroadcastUserId
        get() = userId ?: throw MissingBroadcastUserIdException("Fail to get userId.")

    suspend fun createEvent(
        userId: BroadcastUserId,
        details: BroadcastEventDetails,
    ): EventId

    suspend fun getEvent(params: BroadcastEventParams) = getEvent(params.userId, params.eventId, params.eventType)

    suspend fun getEvent(
        userId: BroadcastUserId?,
        eventId: EventId,
        eventType: EventType?,
    ): BroadcastEvent

    /**
     * Passes a null user and the Receiver type; the cast throws ClassCastException if any other
     * event type comes back.
     */
    suspend fun getReceiverEvent(eventId: EventId) = getEvent(
        userId = null,
        eventId = eventId,
        eventType = EventType.Receiver,
    ) as ReceiverEvent

    suspend fun getEvents(userId: BroadcastUserId?, regionId: RegionId?): List<BroadcastEventSummary>

    suspend fun updateEvent(eventId: EventId, details: BroadcastEventDetails)

    suspend fun sendEventAction(eventId: EventId, action: BroadcastEventAction): TransmitterEvent

    companion object : ServiceLocator.Key<BroadcastRepo>
}

fun Gender.toEnglishName() =
    when (this) {
        Gender.Male -> "male"
        Gender.Female -> "female"
    }

/**
 * Inverse of toEnglishName; matching is exact and case-sensitive, so "Male" throws
 * IllegalArgumentException.
 */
internal fun Gender.Companion.fromEnglishName(string: String) =
    when (string) {
        "male" -> Gender.Male
        "female" -> Gender.Female
        else -> throw IllegalArgumentException("value must be 'male' or 'female'")
    }

fun AppContext.broadcastUserId(): BroadcastUserId? {
    // Returns null when instanceId() is null; otherwise adds the prefix, so an instance id abc
    // gives fii_abc.
    return BroadcastUserId("fii_" + (instanceId() ?: return null))
}
