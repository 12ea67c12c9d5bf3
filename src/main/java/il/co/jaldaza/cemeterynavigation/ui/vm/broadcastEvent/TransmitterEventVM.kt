/*
 * Runs the broadcaster's side of an event: it turns a live event and a streaming state, which the
 * caller sets, into camera screen state, overlay messages, the stream target and which buttons are
 * enabled. Start, close and delete actions all go through one retryable input. Each refresh
 * replaces the pending action, shows loading, and sends the action to the repository. On success
 * it either hands the updated event to onEventUpdate or sets shouldClose. Closing while the event
 * is Starting or Live first emits onShouldConfirmCloseLive, and only confirmCloseLive then sends
 * Close and closes on success.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventAction
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventDetailsLike
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventLike
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastRepo
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventId
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventStatus
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.TransmitterEvent
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.cemeterynavigation.services.routing.ShareBroadcastRouting
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.InputRetryable
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.kmp.reactive.Subject
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.inputRetryable
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.mobile.utils.fetch.Success

/**
 * The event comes from the owner; this class never writes it. onEventUpdate receives the server's
 * event after each successful action that does not close the screen, and onNeedEventRefresh is
 * called after cancelEventUpdate.
 */
class TransmitterEventVM(
    val eventId: EventId,
    private val event: LiveData<TransmitterEvent?>,
    private val onEventUpdate: suspend (TransmitterEvent) -> Unit,
    private val onNeedEventRefresh: () -> Unit,
) : BaseViewModel() {

    private val repo: BroadcastRepo = inject(BroadcastRepo)
    private val reports: Reports = inject(Reports)

    /**
     * When closeAfterward is true, a successful action closes the screen instead of forwarding the
     * updated event.
     */
    private data class UpdateAction(
        val action: BroadcastEventAction,
        val closeAfterward: Boolean = false,
    )

    sealed class CameraMessage {
        object Preparing : CameraMessage()
        object Connecting : CameraMessage()
        data class Failure(val error: Throwable) : CameraMessage()
    }

    sealed class StreamingState {
        object Live : StreamingState()
        object Connecting : StreamingState()
        data class Failure(val error: Throwable) : StreamingState()
    }

    sealed class CameraState {
        data class Message(val reason: BroadcastEventVM.CloseReason) : CameraState()
        data class Viewing(
            val eventForWaitingMessage: BroadcastEventLike?,
            val isLive: Boolean,
        ) : CameraState()
    }

    /**
     * A null input does nothing, which is how cancelEventUpdate clears the pending action. retry()
     * takes no input, so it reruns whatever input is current.
     */
    private val eventUpdateRetryable: InputRetryable<UpdateAction?, Unit> = inputRetryable(null) {
        val action = it ?: return@inputRetryable
        loadingInfo(action.action)
        withLeastTime<TransmitterEvent>(1000) Inner@{
            // The result is caught rather than thrown here so that the report below is logged for
            // failures too.
            val eventUpdateResult = runCatching { repo.sendEventAction(eventId, action.action) }
            if (eventUpdateResult.isSuccess) {
                val updatedEvent = eventUpdateResult.getOrThrow()
                // A closing action skips onEventUpdate, so the owner is not handed an event for a
                // screen that is going away.
                if (action.closeAfterward) {
                    causeClose()
                } else {
                    onEventUpdate(updatedEvent)
                }
            }
            reports.event(
                "broadcast-action",
                "action" to action.action.toString(),
                "success" to eventUpdateResult.isSuccess.toString(),
            )
            // This rethrows a captured failure after reporting, so the error reaches
            // eventUpdateRetryable.state and therefore eventUpdateStatus.
            return@Inner eventUpdateResult.getOrThrow()
        }
    }

    /**
     * A null event is treated like Starting: the preview is shown, not live. Only Waiting passes
     * the event along for the waiting message. The three ended statuses map one-to-one onto close
     * reasons.
     */
    val cameraState = event.map { event ->
        when (event?.status) {
            null,
            EventStatus.Starting,
                -> CameraState.Viewing(eventForWaitingMessage = null, isLive = false)

            EventStatus.Waiting -> CameraState.Viewing(
                eventForWaitingMessage = event,
                isLive = false
            )

            EventStatus.Live -> CameraState.Viewing(eventForWaitingMessage = null, isLive = true)
            EventStatus.Finished -> CameraState.Message(BroadcastEventVM.CloseReason.Finished)
            EventStatus.Cancelled -> CameraState.Message(BroadcastEventVM.CloseReason.Cancelled)
            EventStatus.Deleted -> CameraState.Message(BroadcastEventVM.CloseReason.Deleted)
        }
    }

    private val streamingState = MutableLiveData<StreamingState?>(null)
    /**
     * Overlays appear only for Starting, or for Live combined with the streaming state. For
     * example, Live with Connecting gives CameraMessage.Connecting, while Live with null or Live
     * gives no overlay.
     */
    val cameraMessage = event.combine(streamingState) { event, streamingState ->
        when (event?.status) {
            EventStatus.Starting -> CameraMessage.Preparing

            EventStatus.Live -> {
                when (streamingState) {
                    null,
                    StreamingState.Live,
                        -> null

                    StreamingState.Connecting -> CameraMessage.Connecting
                    is StreamingState.Failure -> CameraMessage.Failure(streamingState.error)
                }
            }

            EventStatus.Waiting,
            EventStatus.Finished,
            EventStatus.Cancelled,
            EventStatus.Deleted,
            null,
                -> null
        }
    }
    /**
     * Emits the RTMP link only while the event is Live. Any other status, or no event, emits null.
     */
    val shouldBeStreaming = event.map {
        when (it?.status) {
            EventStatus.Live -> it.rtmpLink
            EventStatus.Starting,
            EventStatus.Waiting,
            EventStatus.Finished,
            EventStatus.Cancelled,
            EventStatus.Deleted,
            null,
                -> null
        }
    }
    /**
     * keepScreenOn and finishEventAvailable use the same Starting-or-Live condition.
     */
    val keepScreenOn = event.map { it?.status == EventStatus.Starting || it?.status == EventStatus.Live }
    val startBroadcastAvailable = event.map { it?.status == EventStatus.Waiting }
    val finishEventAvailable = event.map { it?.status == EventStatus.Starting || it?.status == EventStatus.Live }
    /**
     * Success is mapped to null, so only non-success states, such as loading or failure, reach the
     * UI.
     */
    val eventUpdateStatus = eventUpdateRetryable.state.map {
        when (it) {
            is Success -> null
            else -> it
        }
    }
    val shareActionAvailable = event.map { it?.status == EventStatus.Waiting }
    val editActionAvailable = event.map { it?.status == EventStatus.Waiting }
    /**
     * Deletion is offered only in Waiting, Finished and Cancelled. It is never offered while
     * starting, live, already deleted or unknown.
     */
    val deleteActionAvailable = event.map {
        when (it?.status) {
            EventStatus.Waiting,
            EventStatus.Finished,
            EventStatus.Cancelled,
                -> true

            EventStatus.Starting,
            EventStatus.Live,
            EventStatus.Deleted,
            null,
                -> false
        }
    }
    /**
     * This follows the locally set streaming state, not the event status.
     */
    val liveLabelVisible = streamingState.map { it == StreamingState.Live }
    private val _onShouldConfirmCloseLive = Subject<Unit>()
    /**
     * This is only ever set to true, by causeClose.
     */
    val shouldClose = MutableLiveData(false)

    fun setStreamingState(state: StreamingState?) {
        streamingState.value = state
    }

    fun startEvent() = eventUpdateRetryable.refresh(UpdateAction(BroadcastEventAction.Start))

    fun finishEvent() = eventUpdateRetryable.refresh(UpdateAction(BroadcastEventAction.Close))

    fun retryEventUpdate() = eventUpdateRetryable.retry()

    /**
     * Replacing the action with null leaves the retryable idle. The owner is then asked to reload
     * the event.
     */
    fun cancelEventUpdate() {
        eventUpdateRetryable.refresh(null)
        onNeedEventRefresh()
    }

    /**
     * With deleteRecord false, the event is closed with Close instead of deleted.
     */
    fun deleteEventConfirmed(deleteRecord: Boolean) {
        eventUpdateRetryable.refresh(
            UpdateAction(
                if (deleteRecord) BroadcastEventAction.Delete else BroadcastEventAction.Close
            )
        )
    }

    fun openShare() {
        // Does nothing until an event has been received.
        val event = event.currentValue() ?: return
        inject(ScreensService).openRouting(
            ShareBroadcastRouting(event)
        )
    }

    /**
     * The same event stream, exposed under the BroadcastEventDetailsLike type.
     */
    val eventDetails: LiveData<BroadcastEventDetailsLike?> get() = event

    fun closeClicked() {
        // A null current value counts as not available, so the screen closes at once. While
        // Starting or Live, it asks for confirmation instead.
        if (finishEventAvailable.currentValue() == true) {
            _onShouldConfirmCloseLive(Unit)
        } else {
            causeClose()
        }
    }

    val onShouldConfirmCloseLive: Observable<Unit> get() = _onShouldConfirmCloseLive

    private fun causeClose() {
        shouldClose.value = true
    }

    /**
     * The screen closes only after the server accepts Close. On failure shouldClose stays false
     * and the error shows through eventUpdateStatus.
     */
    fun confirmCloseLive() {
        eventUpdateRetryable.refresh(
            UpdateAction(
                action = BroadcastEventAction.Close,
                closeAfterward = true,
            )
        )
    }
}
