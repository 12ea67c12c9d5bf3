/*
 * Turns a live receiver event and a local "player ended" flag into what the event screen shows: a
 * player state, whether sharing is offered, and the event details. The player state is recomputed
 * whenever either input changes, so the view only has to report when playback stops. Sharing reads
 * the event's current value at the moment it is opened.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventDetailsLike
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventLike
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventId
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventStatus
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.ReceiverEvent
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.cemeterynavigation.services.routing.ShareBroadcastRouting
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.map

class ReceiverEventVM(
    val eventId: EventId,
    private val event: LiveData<ReceiverEvent?>,
) : BaseViewModel() {
    sealed class PlayerState {
        data class Waiting(val event: BroadcastEventLike) : PlayerState()
        data class Closed(val reason: BroadcastEventVM.CloseReason) : PlayerState()
        data class Media(val broadcastUrl: String) : PlayerState()
        data class Failure(val shortText: String) : PlayerState()
    }

    /**
     * Starts false; while it stays false, the player state follows the event's fullStatus alone.
     */
    private val playerEnded: Mutable<Boolean> = MutableLiveData(false)

    /**
     * Checked in order: no event gives null, an ended player gives Closed, and otherwise
     * fullStatus decides. For example, Live with a link gives Media, Live without a link gives
     * Failure, and Finished without a link gives Closed(Finished).
     */
    val playerState: LiveData<PlayerState?> = combine(event, playerEnded) { event, playerEnded ->
        when {
            event == null -> null
            // An ended player overrides fullStatus. If status is neither Cancelled nor Deleted,
            // even a still-live event reads as Closed(Finished).
            playerEnded -> when (event.status) {
                EventStatus.Cancelled -> PlayerState.Closed(BroadcastEventVM.CloseReason.Cancelled)
                EventStatus.Deleted -> PlayerState.Closed(BroadcastEventVM.CloseReason.Deleted)
                else -> PlayerState.Closed(BroadcastEventVM.CloseReason.Finished)
            }
            else -> {
                val canPlay = when (event.fullStatus) {
                    BroadcastEventVM.FullStatus.Live, BroadcastEventVM.FullStatus.Finished -> true
                    else -> false
                }
                when {
                    // A link plays only when fullStatus is Live or Finished. Waiting, Starting and
                    // LiveWithoutFile show Waiting even when a link is present.
                    canPlay && event.broadcastLink != null ->
                        PlayerState.Media(broadcastUrl = event.broadcastLink)
                    else -> {
                        // This branch has no else, so the compiler requires every FullStatus value
                        // to be covered here.
                        when (event.fullStatus) {
                            BroadcastEventVM.FullStatus.Live ->
                                PlayerState.Failure("missing broadcast")
                            BroadcastEventVM.FullStatus.Waiting,
                            BroadcastEventVM.FullStatus.Starting,
                            BroadcastEventVM.FullStatus.LiveWithoutFile ->
                                PlayerState.Waiting(event)
                            BroadcastEventVM.FullStatus.Finished ->
                                PlayerState.Closed(BroadcastEventVM.CloseReason.Finished)
                            BroadcastEventVM.FullStatus.Cancelled ->
                                PlayerState.Closed(BroadcastEventVM.CloseReason.Cancelled)
                            BroadcastEventVM.FullStatus.Deleted ->
                                PlayerState.Closed(BroadcastEventVM.CloseReason.Deleted)
                        }
                    }
                }
            }
        }
    }

    /**
     * Visible while no event has loaded yet, and hidden once isClosed reports Cancelled, Finished
     * or Deleted.
     */
    val shareIsVisible: LiveData<Boolean> = event.map { e -> e == null || !e.isClosed() }

    val eventDetails: LiveData<BroadcastEventDetailsLike?> get() = event

    /**
     * Setting it back to false returns the player state to the fullStatus-based mapping.
     */
    fun setPlayerEnded(value: Boolean) {
        playerEnded.value = value
    }

    /**
     * Does nothing when no event value is held yet.
     */
    fun openShare() {
        val eventValue = event.currentValue()
        if (eventValue != null) {
            inject(ScreensService).openRouting(ShareBroadcastRouting(eventValue))
        }
    }
}
