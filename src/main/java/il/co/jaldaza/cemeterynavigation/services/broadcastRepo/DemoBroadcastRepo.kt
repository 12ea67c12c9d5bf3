/*
 * An in-memory BroadcastRepo that seeds sample events when constructed and keeps them in a mutable
 * list. Each suspend call first waits one second to imitate a network round trip. New events get
 * ids from a shared counter in createEventSync. getEvents, getEvent and sendEventAction find
 * events in the list and map them to summary, receiver or transmitter views. The status that
 * sendEventAction sets decides which stream link each view exposes.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

import il.co.jaldaza.cemeterynavigation.data.Gender
import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.services.dataRepo.NoSuchEntityException
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId
import il.co.jaldaza.kmp.time.Clock
import il.co.jaldaza.kmp.time.Duration
import kotlinx.coroutines.delay

class DemoBroadcastRepo(
    private val appContext: AppContext
) : BroadcastRepo {
    /**
     * Incremented before each use, so the first id is "1".
     */
    private var idCounter = 0L

    private val events: ArrayList<Event> = ArrayList<Event>()
    /**
     * Captured once at construction and used for userOwned in summaries, while userId below asks
     * appContext again on every read.
     */
    private val broadcastUserId = appContext.broadcastUserId()

    override val userId: BroadcastUserId? get() = appContext.broadcastUserId()

    init {
        val now = Clock.systemDefaultZone().instant()
        val nowPlus1min = Clock.systemDefaultZone().instant().plus(Duration.ofTotal(minutes = 1))
        val nowPlus1h3min = now.plus(Duration.ofTotal(hours = 1, minutes = 3))
        createEventSync(
            BroadcastUserId("user_0"),
            BroadcastEventDetails(
                title = "My Event Title",
                date = nowPlus1min
            ),
            EventStatus.Starting
        )
        createEventSync(
            BroadcastUserId("user_1"), BroadcastEventDetails(
                title = "Event 1 Title",
                date = now
            ),
            EventStatus.Live
        )
        // This repeats the previous seed but overrides hlsOnLive, so receivers of this event get
        // the second playback link.
        createEventSync(
            BroadcastUserId("user_1"), BroadcastEventDetails(
                title = "Event 1 Title",
                date = now
            ),
            EventStatus.Live,
            demoHlsLink2
        )
        // No status is given, so this event stays Waiting.
        createEventSync(
            BroadcastUserId("user_2"), BroadcastEventDetails(
                deceased = BroadcastDeceased(
                    firstName = "חיים",
                    lastName = "שמחה",
                    gender = Gender.Male
                ),
                date = nowPlus1h3min
            )
        )
        // Only when the context has a broadcast user, so summaries of this event report userOwned
        // as true.
        if (broadcastUserId != null) {
            createEventSync(
                broadcastUserId, BroadcastEventDetails(
                    title = "הלווייה",
                    deceased = BroadcastDeceased(
                        firstName = "יוסי",
                        lastName = "כהן",
                        gender = Gender.Male
                    ),
                    date = nowPlus1h3min
                )
            )
        }
    }

    private class Event(
        val id: EventId,
        val details: BroadcastEventDetails,
        val userId: BroadcastUserId,
    ) {
        /**
         * Starts as Waiting unless createEventSync passes a status.
         */
        var status: EventStatus = EventStatus.Waiting
        var hlsOnLive: String = demoHlsLink

        /**
         * Transmitters get the ingest link only while Live.
         */
        val rtmpLink get() = if (status == EventStatus.Live) demoRtmpLink else null

        /**
         * Receivers get playback while Live and after Finished; for example, Waiting, Starting or
         * Cancelled yields null.
         */
        val hlsUrl: String?
            get() = if (status == EventStatus.Live
                || status == EventStatus.Finished
            ) hlsOnLive else null
    }

    override suspend fun getEvents(userId: BroadcastUserId?, regionId: RegionId?)
            : List<BroadcastEventSummary> {
        delay()
        // Deleted events are hidden, and both filters are ignored, so every caller sees the same
        // list.
        return events.filter { it.status != EventStatus.Deleted }.map { it.toEventSummary() }
    }

    private suspend fun delay() {
        delay(1000L)
    }

    override suspend fun createEvent(userId: BroadcastUserId, details: BroadcastEventDetails)
            : EventId {
        delay()
        return createEventSync(userId, details)
    }

    private fun createEventSync(
        userId: BroadcastUserId,
        details: BroadcastEventDetails,
        status: EventStatus? = null,
        hls: String? = null,
    ): EventId {
        idCounter++
        val id = EventId(idCounter.toString())
        // The copy keeps the stored details a separate instance from the object the caller passed
        // in.
        val event = Event(id, details.copy(), userId)

        status?.let { event.status = it }
        hls?.let { event.hlsOnLive = it }

        events.add(event)
        return id
    }

    override suspend fun getEvent(
        userId: BroadcastUserId?,
        eventId: EventId,
        eventType: EventType?
    ): BroadcastEvent {
        delay()
        val event = findEventOrThrow(eventId)

        // An explicit type wins; otherwise the owner gets the Transmitter view. For example, an
        // event of "user_1" asked for by user_1 is Transmitter, and one asked for with a null
        // userId is Receiver.
        val resultEventType: EventType = eventType
            ?: if (event.userId == userId) EventType.Transmitter else EventType.Receiver

        return when (resultEventType) {
            EventType.Receiver -> event.toReceiverEvent()
            EventType.Transmitter -> event.toTransmitterEvent()
        }
    }

    private fun Event.toTransmitterEvent(): TransmitterEvent = TransmitterEvent(
        id, details.title, details.deceased, details.date, status, rtmpLink
    )

    private fun Event.toReceiverEvent(): ReceiverEvent = ReceiverEvent(
        id, details.title, details.deceased, details.date, status, hlsUrl
    )

    private fun Event.toEventSummary(): BroadcastEventSummary = BroadcastEventSummary(
        id = id, title = details.title, deceased = details.deceased, date = details.date,
        status = status, userOwned = userId == broadcastUserId
    )

    /**
     * Deleted events are still found here, so they stay reachable by id.
     */
    private fun findEventOrThrow(eventId: EventId): Event = events.find { it.id == eventId }
        ?: throw NoSuchEntityException(eventId)

    override suspend fun sendEventAction(eventId: EventId, action: BroadcastEventAction):
            TransmitterEvent {
        delay()
        val event = findEventOrThrow(eventId)
        // Start and Delete apply from any current status. Close cancels an event that is Waiting
        // or already Cancelled, but a Live or Starting event becomes Finished, which keeps its
        // playback link.
        val status: EventStatus = when (action) {
            BroadcastEventAction.Delete -> EventStatus.Deleted
            BroadcastEventAction.Start -> EventStatus.Live
            BroadcastEventAction.Close ->
                if (event.status == EventStatus.Waiting || event.status == EventStatus.Cancelled)
                    EventStatus.Cancelled else EventStatus.Finished
        }
        event.status = status
        return event.toTransmitterEvent()
    }

    override suspend fun updateEvent(eventId: EventId, details: BroadcastEventDetails) {
        throw UnsupportedOperationException()
    }
}
