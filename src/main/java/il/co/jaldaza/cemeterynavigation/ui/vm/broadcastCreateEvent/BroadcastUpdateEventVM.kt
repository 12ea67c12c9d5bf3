/*
 * View model for editing an existing broadcast event. A load request fetches the event by its id
 * and resets the form with it, reported through loadState and repeated by retryLoad. On submit,
 * the validated form details are passed as input to a second request that updates the same event,
 * reported through submitState and repeated by retrySubmit.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.broadcastCreateEvent

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventDetails
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastRepo
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventId
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.ReceiverEvent
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.InputRetryable
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Refreshable
import il.co.jaldaza.kmp.reactive.inputRetryable
import il.co.jaldaza.kmp.reactive.manualRetryable
import il.co.jaldaza.mobile.utils.fetch.Fetch

class BroadcastUpdateEventVM(eventId: EventId): BaseViewModel() {
    private val repo = inject(BroadcastRepo)
    
    /**
     * Takes the details as its input, so a retry repeats the update with the last submitted
     * details; a null input returns null without calling updateEvent.
     */
    private val retryable: InputRetryable<BroadcastEventDetails?, Unit?> =
        inputRetryable<BroadcastEventDetails?, Unit?>(null) {
            repo.updateEvent(eventId, it ?: return@inputRetryable null)
        }
    
    // Loads the existing event and fills the form with it
    private val loadRetryable: Refreshable<ReceiverEvent> = manualRetryable(true) {
        // The loaded event is returned unchanged; also only adds the form reset as a side effect.
        repo.getReceiverEvent(eventId).also {
            form.reset(it)
        }
    }
    
    val form = BroadcastEventFormVM(null)
    
    /**
     * The star projection exposes only the progress and outcome, not the loaded event itself.
     */
    val loadState: LiveData<Fetch<*>> get() = loadRetryable.state
    
    fun retryLoad() = loadRetryable.retry()
    
    fun submit() {
        form.validateAndGetDetails()?.also {
            // Runs only when validation returns details; invalid forms trigger no update.
            retryable.refresh(it)
        }
    }
    
    val submitState: LiveData<Fetch<Unit?>> get() = retryable.state
    
    fun retrySubmit() = retryable.retry()
}
