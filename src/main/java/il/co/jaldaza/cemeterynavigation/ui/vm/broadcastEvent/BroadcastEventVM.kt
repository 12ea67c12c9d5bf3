/*
 * Loads one broadcast event through a shared retryable resource from the live repo and exposes it
 * to the UI in three views. The first is a loading state reduced to the event's kind. The other
 * two are child view models, one for each event kind. Both children map the same resource state to
 * their own subtype, so only the child matching the loaded event gets a non-null event. The
 * transmitter child can also invalidate or reload the resource.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEvent
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventParams
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastRepo
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventId
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventType
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.ReceiverEvent
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.TransmitterEvent
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.live.BroadcastLiveRepo
import il.co.jaldaza.cemeterynavigation.services.dataRepo.NoSuchEntityException
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success

/**
 * A null eventType is passed as is into the resource params.
 */
class BroadcastEventVM(
    private val eventId: EventId,
    private val eventType: EventType? = null,
) : BaseViewModel() {

    /**
     * Mirrors EventStatus but splits Live in two, using the fileAvailable flag.
     */
    enum class FullStatus {
        Waiting,
        Starting,
        LiveWithoutFile,
        Live,
        Finished,
        Cancelled,
        Deleted,
    }

    enum class CloseReason {
        Cancelled,
        Finished,
        Deleted,
    }

    private val repo: BroadcastRepo = inject(BroadcastRepo)

    private val liveRepo: BroadcastLiveRepo = inject(BroadcastLiveRepo)
    /**
     * The user id is read once here, so the params keep that id for the life of the view model.
     */
    private val eventRetryable =
        liveRepo.resourceEvent(BroadcastEventParams(repo.userIdOrThrow, eventId, eventType))

    /**
     * The when has no else branch, so each new BroadcastEvent subtype needs its own branch here.
     */
    private fun eventType(event: BroadcastEvent): EventType = when (event) {
        is TransmitterEvent -> EventType.Transmitter
        is ReceiverEvent -> EventType.Receiver
    }

    // A missing event counts as loaded, with no type
    val loadingState = eventRetryable.state.map { eventTry ->
        when (eventTry) {
            is Loading -> eventTry
            is Success -> Success(eventTry.result?.let { eventType(it) })
            is Failure -> if (eventTry.error is NoSuchEntityException) Success(
                null
            ) else eventTry
        }
    }

    /**
     * onEventUpdate invalidates and then fetches again at once. onNeedEventRefresh only
     * invalidates, leaving the next read to trigger the load.
     */
    val transmitterEventVM = TransmitterEventVM(
        eventId,
        eventRetryable.state.map { it.result as? TransmitterEvent },
        onEventUpdate = { eventRetryable.invalidate(); eventRetryable.get(); },
        onNeedEventRefresh = { eventRetryable.invalidate() }
    )

    /**
     * Unlike the transmitter child, this one gets no callbacks to invalidate or reload the event.
     */
    val receiverEventVM = ReceiverEventVM(
        eventId, eventRetryable.state.map { it.result as? ReceiverEvent })

    /**
     * Delegates to the resource's own retry.
     */
    fun retryLoading() {
        eventRetryable.retry()
    }
}
