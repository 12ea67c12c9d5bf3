/*
 * View model for creating a broadcast event. submit validates the form, stores the resulting
 * details and triggers a request that creates the event under the current user; submitState
 * reports that request and retrySubmit repeats it. The stored details are shared state between
 * submit and the request block, so they must be set before the refresh.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.broadcastCreateEvent

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventDetails
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastRepo
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventId
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Refreshable
import il.co.jaldaza.kmp.reactive.manualRetryable
import il.co.jaldaza.mobile.utils.fetch.Fetch

class BroadcastCreateEventVM: BaseViewModel() {
    /**
     * Null until the first successful validation; while null the request block returns null
     * without calling the repository.
     */
    private var details: BroadcastEventDetails? = null
    private val repo = inject(BroadcastRepo)
    
    // Creates the event from the details captured by the last successful validation
    private val retryable: Refreshable<EventId?> = manualRetryable(true) {
        (details ?: return@manualRetryable null).run {
            repo.createEvent(repo.userIdOrThrow, this)
        }
    }
    
    val form = BroadcastEventFormVM(null)
    
    val submitState: LiveData<Fetch<EventId?>> get() = retryable.state
    
    fun submit() {
        // When validation yields null, neither the stored details nor the request change.
        form.validateAndGetDetails()?.also {
            details = it
            // Runs after the assignment because the request block reads details when it executes.
            retryable.refresh()
        }
    }
    
    fun retrySubmit() = retryable.retry()
}
