/*
 * Presents an in-progress navigation as reactive values built from the navigation service's state
 * streams. The active route's destination reference is looked up through DataRepo with automatic
 * retry, and the share command, route and progress figures are derived from it. User actions go
 * straight to the navigation and screens services. The view model keeps no state of its own beyond
 * these derived streams.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DetailedRoute
import il.co.jaldaza.cemeterynavigation.services.navigation2.NavigationService
import il.co.jaldaza.cemeterynavigation.services.resources.AudioRepository
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Retryable
import il.co.jaldaza.kmp.reactive.autoRetryableBy
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.reactive.ConstLiveData
import il.co.jaldaza.navigation.viewing.NavigationProgressViewing
import kotlinx.coroutines.CoroutineScope

internal class RoutesNavigationVM(
    coroutineScope: CoroutineScope,
    private val screensService: ScreensService,
    private val navService: NavigationService,
    private val audioRepository: AudioRepository,
) : RoutesNavigationUI {
    /**
     * Recomputed whenever either the recalculation state or the navigation state emits, always
     * from the latest value of both.
     */
    val interactionPanel = combine(navService.recalculationStateLive, navService.stateLive) { recalculationState, navState ->
        getInteractionPanel(navService, navState, recalculationState)
    }

    override val destinationLive: LiveData<RoutesUI.Destination?>
    init {
        // Loads the place behind the active route's destination, retrying automatically on failure
        val destinationRetryable = coroutineScope.autoRetryableBy(
            navService.stateLive.map { it.activeState?.route?.destination }
        ) { reference -> reference?.let { inject(DataRepo).getPlace(it) } }
        // Stays null while no result is held, such as before the first load finishes.
        destinationLive = destinationRetryable.state.map {
            it.result?.let {
                RoutesUI.Destination.Concrete(it)
            }
        }
    }
    override val destinationShareLive: LiveData<RoutesUI.ShareCommand?> = destinationLive.map {
        screensService.shareCommand(it)
    }

    /**
     * Exposes the audio synchronization state, and retrying calls synchronize again.
     */
    override val audioRetryable = Retryable(audioRepository.synchronizationState) {
        audioRepository.synchronize()
    }

    override val showNotAccurate: LiveData<Boolean> = navService.accuracyInfoLive.map { it.isInaccurate }

    val routeLive: LiveData<RoutesUI.UIRoute?> = navService.stateLive.map {
        it.activeState?.route?.toUIRoute()
    }

    /**
     * A constant that never emits anything other than Stop.
     */
    override val navigationAction: LiveData<RoutesNavigationUI.NavigationAction> = ConstLiveData(RoutesNavigationUI.NavigationAction.Stop)

    /**
     * A fresh viewing is built on each emission, so no progress carries over between states. The
     * update may yield null.
     */
    private val navigationProgressViewing = navService.stateLive.map {
        NavigationProgressViewing().update(it)
    }
    /**
     * Falls back to 0.0 when there is no progress, and remainingDuration does the same.
     */
    override val remainingDistance = navigationProgressViewing.map { it?.metersToDestinations ?: 0.0 }
    override val remainingDuration = navigationProgressViewing.map { it?.secondsToDestination ?: 0.0 }

    override fun returnBack() {
        //do nothing
    }

    override fun stopNavigation() {
        navService.stopNavigation()
    }

    fun selectRoute(detailedRoute: DetailedRoute) {
        // Only the travel data is passed on, and routeLive then follows the resulting navigation
        // state.
        navService.startNavigation(detailedRoute.travelData)
    }

    override fun openDestination() {
        // Passes whatever value is current, which may be null if the destination has not loaded.
        screensService.openDestination(destinationLive.currentValue())
    }
}
