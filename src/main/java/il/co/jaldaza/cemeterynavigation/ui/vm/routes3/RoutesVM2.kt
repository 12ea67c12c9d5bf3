package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.json.getId
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DetailedRoute
import il.co.jaldaza.cemeterynavigation.services.location.LocationService
import il.co.jaldaza.cemeterynavigation.services.navigation2.NavigationService
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.cemeterynavigation.services.resources.AudioRepository
import il.co.jaldaza.cemeterynavigation.services.routes.RoutesCalculatorService
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedDetailsRouting
import il.co.jaldaza.cemeterynavigation.services.routing.RoutesRouting
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.cemeterynavigation.services.statuses.arrivalNotificationStatus.ArrivalNotificationStatus
import il.co.jaldaza.cemeterynavigation.services.statuses.parkingStatus.parkingLabel
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.ConstLiveData
import il.co.jaldaza.kmp.reactive.Lifetime
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Refreshable
import il.co.jaldaza.kmp.reactive.Subject
import il.co.jaldaza.kmp.reactive.awaitValue
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.launchedRetryable
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.reactive.observeLifetimed
import il.co.jaldaza.kmp.reactive.switchMap
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Success
import il.co.jaldaza.mobile.utils.fetch.Try
import il.co.jaldaza.mobile.utils.fetch.newFailureOrThrowUI
import il.co.jaldaza.navigation.data.DesirePlace
import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.GateRef
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.PlaceReference
import il.co.jaldaza.navigation.data.TravelMode
import il.co.jaldaza.navigation.data.getDesireQuery
import il.co.jaldaza.navigation.data.visitOrNull
import il.co.jaldaza.navigation.viewing.AttachMode
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class RoutesVM2 : BaseViewModel(), RoutesUI {

    private var _loadingInput: LoadingInput? = null

    internal val navService = inject(NavigationService)
    internal val dataRepo = inject(DataRepo)
    private val locationService = inject(LocationService)
    internal val screensService = inject(ScreensService)
    private val audioRepository = inject(AudioRepository)
    internal val routesCalc = inject(RoutesCalculatorService)

    /**
     * LoadingInput subclasses are data classes, so an equal input (same destination and mode, or
     * another Navigation()) is skipped and the current sub-screen is not rebuilt.
     */
    private fun updateLoading(input: LoadingInput) {
        if (_loadingInput == input) {
            return
        }
        _loadingInput = input
        mainLoading.refresh()
    }
    /**
     * Re-runs the loader with the current input even when it has not changed; unlike
     * updateLoading, this does not skip on an equal input.
     */
    internal fun refreshMainLoading() {
		mainLoading.refresh()
	}

    /**
     * A finished navigation is turned into a fresh query for the same destination and travel mode,
     * so the reload computes a new route instead of showing the no-route screen again. Other
     * inputs are reloaded as they are.
     */
    private fun reloadRoute() {
        val input = _loadingInput
        if (input is LoadingInput.NavigationEnd) {
            _loadingInput = input.toQueryMissingMap()
        }
        mainLoading.refresh()
    }

    /**
     * The block reads _loadingInput at run time, so it must be set before the first refresh;
     * refreshing while it is still null throws here.
     */
    private val mainLoading: Refreshable<*> = launchedRetryable(this) {
        val input = _loadingInput ?: error("loadingInput is null")
        performMainLoadingForInput(input)
    }

    internal suspend fun performMainLoadingForInput(input: LoadingInput) {
        fun onLoadingError(error: Throwable) {
            inject(Reports).logError(error)
        }

        fun setLoadingScreen() {
            setSubVM(RoutesLoadingVM(null, null))
        }

        suspend fun loadNoRouteScreen(query: DestinationQuery) {
            setSubVM(RoutesNoRouteVM(query))
        }

        suspend fun loadNewQueryScreen(query: DestinationQuery) {
            setSubVM(RoutesRouteVM(query, this))
        }

        suspend fun loadQueryMissingMap(map: LoadingInput.QueryMissingMap) {
            val query = completeQuery(routesCalc, map.destination, map.travelMode)
            loadNewQueryScreen(query)
        }

        suspend fun loadNavigation() {
            audioRepository.synchronize()
            setSubVM(RoutesNavigationVM(this, screensService, navService, audioRepository))
        }

        suspend fun load() {
            // The stop runs before the loading screen is shown; Navigation and NavigationEnd
            // inputs leave the navigation service as it is.
            if (input is LoadingInput.QueryMissingMap) {
                navService.stopNavigation()  // choosing a destination stops any running navigation
            }
            setLoadingScreen()
            when (input) {
                is LoadingInput.QueryMissingMap -> loadQueryMissingMap(input)
                is LoadingInput.Navigation -> loadNavigation()
                is LoadingInput.NavigationEnd -> loadNoRouteScreen(input.query)
            }
        }

        // Errors from any loading step are reported instead of propagated, so a failed load leaves
        // whatever sub-screen was last set, usually the loading screen.
        val result: Try<Unit> = try {
            load()
            Success(Unit)
        } catch (e: Throwable) {
            newFailureOrThrowUI(e)
        }
        when (result) {
            is Success -> result.result
            is Failure -> onLoadingError(result.error)
        }
    }


    private fun matches(query: DestinationQuery, place: DesirePlace, travelMode: TravelMode): Boolean {
        return query.destination == place && travelMode == query.travelMode
    }
    override fun load(input: RoutesUI.MainInput) {
        when (input) {
            is RoutesUI.MainInput.QueryMissingMap -> {
                // With justContinue, an already shown query or a running navigation for the same
                // destination and travel mode is kept; only a mismatch starts a new query.
                val substituteInput: LoadingInput? = if (input.justContinue) {
                    val dest = destinationQuery.currentValue()
                    // Null here means nothing to reload: the current screen already shows this
                    // destination and mode.
                    if (dest != null && dest.destination == input.destination && dest.travelMode == input.travelMode) {
                        null
                    } else {
                        val matchedNavigation = run {
                            val activeState = navService.state.activeState
                            val query = activeState?.getDesireQuery()
                            query != null && matches(query, input.destination, input.travelMode )
                        }
                        if (matchedNavigation) {
                            // Navigation already matches; it is only reloaded when another
                            // sub-screen is on top, so an open navigation screen is not recreated.
                            if (subUI.value !is RoutesNavigationUI) {
                                LoadingInput.Navigation()
                            } else {
                                null
                            }
                        } else {
                            LoadingInput.QueryMissingMap(input.destination, input.travelMode)
                        }
                    }
                } else {
                    LoadingInput.QueryMissingMap(input.destination, input.travelMode)
                }
                // The last routes screen input is only recorded when a reload actually happens.
                if (substituteInput != null) {
                    screensService.updateLastRoutesScreenInput(ScreensService.RoutesScreenInput(input.destination, input.travelMode))
                    updateLoading(substituteInput)
                }
            }
        }.let {}
    }

    internal fun setSubVM(value: RoutesUI.SubUI) {
        subUI.value = value
    }

    override val onNoRouteFound: Subject<Unit> = Subject()

    override val onNoPreciseLocation: Subject<Unit> = Subject()

    override val keepScreenOn: LiveData<Boolean> = map(navService.stateLive) {
        it.isActive()
    }

    /**
     * Music volume control follows the same rule as keeping the screen on: only while navigation
     * is active.
     */
    override val controlMusicStreamVolume: LiveData<Boolean>
        get() = keepScreenOn

    override fun selectRoute(route: DetailedRoute) {
        when (val ui = subUI.currentValue()) {
            is RoutesNavigationVM -> ui.selectRoute(route)
            is RoutesRouteVM -> ui.selectRoute(route)
            else -> inject(Reports).logError(WarningException("unexpected subUI on selectRoute(): $ui"))
        }
    }

    override val onShowAlternativeRoutesDialog: Subject<DestinationQuery> = Subject()
    override fun showAlternativeRoutesDialog() {
        this.destinationQuery.currentValue()?.let{
            onShowAlternativeRoutesDialog.invoke(it)
        }
    }

    /**
     * Starts with a failure screen until the first load replaces it.
     */
    override val subUI = MutableLiveData<RoutesUI.SubUI>(
        notInitializedRoutesFailureVM()
    )

    override val interactionPanel = switchMap(subUI) { it.interactionPanel }
    override val destination = switchMap(subUI) { it.destination }

    /**
     * While navigating, the query follows the navigation service so it tracks changes made during
     * navigation; other screens carry a fixed query. Screens not listed give null, which makes
     * showAlternativeRoutesDialog a no-op.
     */
    internal val destinationQuery = switchMap(subUI) {
        when (it) {
            is RoutesNoRouteUI -> {
                ConstLiveData(it.destinationQuery)
            }
            is RoutesRouteUI -> {
                ConstLiveData(it.destinationQuery)
            }
            is RoutesNavigationUI -> {
                navService.destinationQueryLive
            }
            is RoutesLoadingVM -> {
                ConstLiveData(it.destinationQuery)
            }
            else -> {
                ConstLiveData(null)
            }
        }
    }

    override val attachModeLive = MutableLiveData<AttachMode>(AttachMode.Point)

    override val debugAlwaysAttachLive = map(attachModeLive) { it == AttachMode.Radius }

    override val mapUI: RoutesMapUI = object : RoutesMapUI {
        override val mapId: Mutable<MapId?> = MutableLiveData<MapId?>(null)
    }

    override val onSuggestNavigationToExitAfterParkingArrival = Subject<Unit>()

    private val screenIsVisible = MutableLiveData(false)

    init {
        startObserving(this.viewModelLifetime)
    }

    override fun setDebugAlwaysAttach(value: Boolean) {
        attachModeLive.value = if (value) AttachMode.Radius else AttachMode.Point
    }

    private fun startObserving(lifetime: Lifetime) {
        // switch between the navigation and the route screens when navigation starts or ends:
        navService.stateLive.observe(lifetime, changesAction { lastState, state ->
            if (lastState == null) {
                return@changesAction
            }
            if (lastState.isActive() != state.isActive()) {
                if (state.isActive()) {
                    updateLoading(LoadingInput.Navigation())
                } else if (!state.isActive()) {
                    // Navigation ending only replaces the screen when the navigation screen is
                    // shown, so a route screen the user opened meanwhile is left alone.
                    if (subUI.currentValue() is RoutesNavigationUI) {
                        // The last state was active here, so activeState is present.
                        val query = lastState.activeState!!.getDesireQuery()
                        updateLoading(LoadingInput.NavigationEnd(query))
                    }
                }
            }
        })

        // User presence is tracked only while a route screen and a map id are both known;
        // otherwise it is null.
        val routeUiLive = map(subUI) { it as? RoutesRouteUI }
        val isUserInMap = switchMap(combine(mapUI.mapId, routeUiLive) { mapId, routeUi ->
            if (mapId != null && routeUi != null) routeUi to mapId else null
        }) {
            it?.first?.isUserInMap(it.second) ?: ConstLiveData<Boolean?>(null)
        }

        switchMap(screenIsVisible) { visible ->
            if (visible) isUserInMap else ConstLiveData<Boolean?>(null)
        }.observe(lifetime, changesAction { oldValue, newValue ->
            if (oldValue == null || newValue == null) {
                return@changesAction
            }

            // reload the route when the user's presence in the map changes while the screen is visible
            if (oldValue != newValue) {
                reloadRoute()
            }
        })

        observeLifetimed(screenIsVisible, lifetime) { isVisible, vibilityLifetime ->
            if (isVisible) {
                // Arrival events are handled only while the screen is visible; the visibility
                // lifetime ends the subscription when it is hidden.
                inject(ArrivalNotificationStatus).subscribeScreenForArrivalEvents(vibilityLifetime, this::notifyUserForArrival)
            }
        }
    }

    sealed class LoadingInput {
        data class QueryMissingMap(val destination: DesirePlace, val travelMode: TravelMode): LoadingInput() {
        }
        /**
         * Navigation has no payload; the Unit field lets it be a data class, so two instances
         * compare equal in updateLoading.
         */
        data class Navigation(val unit: Unit = Unit): LoadingInput() {
        }
        data class NavigationEnd(val query: DestinationQuery): LoadingInput() {
            fun toQueryMissingMap(): QueryMissingMap {
                return QueryMissingMap(query.destination, query.travelMode)
            }
        }
    }

    override fun setScreenVisible(visible: Boolean) {
        screenIsVisible.value = visible
    }

    override fun navigateToExitAfterParkingArrival() {
        this.launch {
            val mapOfUser = getMapOfUserInaccurate()
            if (mapOfUser != null) {
                screensService.openRouting(RoutesRouting(RoutesUI.MainInput.QueryMissingMap(GateRef(mapOfUser), TravelMode.Drive)))
            }
        }
    }

    private suspend fun getMapOfUserInaccurate(): MapId? {
        // The location is awaited for at most 200 ms; with no location in time the exit route is
        // not opened.
        val userLocation = withTimeoutOrNull(200) {
            locationService.location.awaitValue { it != null }!!.location
        } ?: return null

        val map = dataRepo.getMapIdOfLocation(userLocation) ?: return null
        return map
    }

    private fun notifyUserForArrival(destinationReference: PlaceReference) {
        destinationReference.visitOrNull({
            when (val id = it.getId()) {
                is DeceasedId -> {
                    screensService.openRouting(DeceasedDetailsRouting(id))
                }
            }
        }, {
            // Only a parking place arrival suggests the exit route; other places are ignored.
            if (it.label == parkingLabel) {
                onSuggestNavigationToExitAfterParkingArrival(Unit)
            }
        })
    }

}
