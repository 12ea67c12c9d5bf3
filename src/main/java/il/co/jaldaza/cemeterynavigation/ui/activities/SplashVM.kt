/*
 * Splash screen view model that starts a manually retryable load as soon as it is constructed and
 * exposes that load's fetch state for the screen to observe. retry() reruns the same load, and
 * openMessageInteraction is handed out read-only.
 */
package il.co.jaldaza.cemeterynavigation.ui.activities

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.data.OpeningMessage
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.ui.patterns.Intercom
import il.co.jaldaza.cemeterynavigation.ui.patterns.RequestIntercom
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Refreshable
import il.co.jaldaza.kmp.reactive.manualRetryable
import il.co.jaldaza.mobile.utils.fetch.Fetch

class SplashVM : BaseViewModel() {
    private val dataRepo: DataRepo = inject(DataRepo)
    private val initRetriable: Refreshable<Unit> = manualRetryable(true) { loadStuffForMainScreen() }
    /**
     * Same state object as the retriable's, so observers see the progress of every retry.
     */
    val initLive: LiveData<Fetch<*>> = initRetriable.state
    private val _openMessageInteraction = RequestIntercom<OpeningMessage, Unit>()
    /**
     * Typed as Intercom so outside code cannot use the request side.
     */
    val openMessageInteraction: Intercom<OpeningMessage, Unit>
        get() = _openMessageInteraction

    /**
     * Starts the first load during construction, so the screen needs no separate start call.
     */
    init {
        initRetriable.retry()
    }

    internal suspend fun loadStuffForMainScreen() {
    }

    fun retry() {
        initRetriable.retry()
    }

}
