/*
 * Drives the routes screen by choosing which sub view model (loading, route, no-route, navigation
 * or failure) sits in subUI. Requests arrive through load() and navigation state changes, become a
 * LoadingInput, and go through updateLoading, which drops repeats and refreshes the retryable
 * mainLoading job. That job runs performMainLoadingForInput, which shows a loading screen and then
 * installs the final sub view model. The destination, query, interaction panel and screen flags
 * are derived from subUI or from the navigation state. The top-level helpers build the UI pieces:
 * open and share actions, rounded route figures and the navigation interaction panel.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.json.id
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
import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.PlaceUnion
import il.co.jaldaza.cemeterynavigation.data.toPlaceUnion
import il.co.jaldaza.cemeterynavigation.services.navigation2.RecalculationState
import il.co.jaldaza.cemeterynavigation.services.routing.SharePlaceRouting
import il.co.jaldaza.navigation.data.AppURL
import il.co.jaldaza.navigation.data.BuildingDirection
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.NavigationDirection
import il.co.jaldaza.navigation.data.ParkingDirection
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.logic.calcDistance
import il.co.jaldaza.navigation.logic.calcDuration
import il.co.jaldaza.navigation.logic.distanceBetweenPoints
import il.co.jaldaza.navigation.logic.durationBetweenPoints
import il.co.jaldaza.navigation.machine.NavState
import il.co.jaldaza.navigation.viewing.NavigationProgressViewing
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

class RoutesVM2 : BaseViewModel(), RoutesUI {

    /**
     * The last requested input, read on every run of mainLoading; it stays null until the first
     * updateLoading, and a run started while it is null fails with an error.
     */
    private var _loadingInput: LoadingInput? = null

    internal val navService = inject(NavigationService)
    internal val dataRepo = inject(DataRepo)
    private val locationService = inject(LocationService)
    internal val screensService = inject(ScreensService)
    private val audioRepository = inject(AudioRepository)
    internal val routesCalc = inject(RoutesCalculatorService)

    /**
     * Data classes compare by value, so a request equal to the current one does not restart
     * loading; for example a second Navigation() is always dropped, because every Navigation
     * instance is equal.
     */
    private fun updateLoading(input: LoadingInput) {
        if (_loadingInput == input) {
            return
        }
        _loadingInput = input
        mainLoading.refresh()
    }
    /**
     * Reruns loading with the stored input unchanged.
     */
    internal fun refreshMainLoading() {
		mainLoading.refresh()
	}

    /**
     * A NavigationEnd input is swapped for a QueryMissingMap with the same destination and travel
     * mode, so the reload computes routes again instead of showing the no-route screen again;
     * because load() treats QueryMissingMap as a new choice, this also stops any navigation.
     */
    internal fun reloadRoute() {
        val input = _loadingInput
        if (input is LoadingInput.NavigationEnd) {
            _loadingInput = input.toQueryMissingMap()
        }
        mainLoading.refresh()
    }

    /**
     * Each refresh reads _loadingInput at run time, so it always loads the most recent request
     * rather than the one that existed when the job was built.
     */
    private val mainLoading: Refreshable<*> = launchedRetryable {
        val input = _loadingInput ?: error("loadingInput is null")
        performMainLoadingForInput(input)
    }

    /**
     * Any exception thrown by a step becomes a Failure through newFailureOrThrowUI and is only
     * reported, so subUI keeps whatever the failed step last set, such as the loading screen.
     */
    internal suspend fun performMainLoadingForInput(input: LoadingInput) {
        fun onLoadingError(error: Throwable) {
            inject(Reports).logError(error)
        }

        fun setLoadingScreen() {
            setSubVM(RoutesLoadingVM(null, null))
        }

        suspend fun loadNoRouteScreen(query: DestinationQuery) {
            RoutesVM2DestinationResolver(this, RoutesVM2AddHistoryHandler(this), RoutesVM2NoRouteHandler(this))(query)
        }

        suspend fun loadNewQueryScreen(query: DestinationQuery) {
            // Calls the overload that takes helper objects, giving loadNoRouteScreen as the
            // trailing lambda for the query.
            performMainLoadingForInput(query, RoutesVM2PerformMainLoadingForInput(this), RoutesVM2AddHistoryHandler(this), RoutesVM2RouteSelector(this)) { loadNoRouteScreen(it) }
        }

        suspend fun loadQueryMissingMap(map: LoadingInput.QueryMissingMap) {
            // completeQuery throws PlaceNotInMapException when the destination has no map; that
            // exception reaches onLoadingError through the try below.
            val query = routesCalc.completeQuery(map.destination, map.travelMode)
            loadNewQueryScreen(query)
        }

        suspend fun loadNavigation() {
            // Audio is synchronized before the navigation view model is created.
            audioRepository.synchronize()
            setSubVM(RoutesNavigationVM(this, screensService, navService, audioRepository))
        }

        suspend fun load() {
            if (input is LoadingInput.QueryMissingMap) {
                navService.stopNavigation()  // choosing a destination stops any running navigation
            }
            // The loading screen goes up before any suspending work, so the earlier sub-screen is
            // not left showing while routes or audio load.
            setLoadingScreen()
            when (input) {
                is LoadingInput.QueryMissingMap -> loadQueryMissingMap(input)
                is LoadingInput.Navigation -> loadNavigation()
                is LoadingInput.NavigationEnd -> loadNoRouteScreen(input.query)
            }
        }

        // load() returns nothing on success; the Try exists only to separate failures, which are
        // logged instead of propagated.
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
    /**
     * With justContinue, nothing reloads when the shown query already has the same destination and
     * mode. Otherwise, if running navigation targets the same place and mode, it switches to the
     * navigation screen unless that is already shown. Any other case computes a fresh query.
     * Example: navigation to X on foot is active while the loading screen shows another query;
     * load(X, Walk, justContinue) yields Navigation(). The last screen input is recorded only when
     * something will load.
     */
    override fun load(input: RoutesUI.MainInput) {
        when (input) {
            is RoutesUI.MainInput.QueryMissingMap -> {
                val substituteInput: LoadingInput? = if (input.justContinue) {
                    // While navigating, this value comes from the navigation service, so a
                    // matching active navigation returns null here before the checks below run.
                    val dest = destinationQuery.currentValue()
                    if (dest != null && dest.destination == input.destination && dest.travelMode == input.travelMode) {
                        null
                    } else {
                        val matchedNavigation = run {
                            val activeState = navService.state.activeState
                            val query = activeState?.getDesireQuery()
                            query != null && matches(query, input.destination, input.travelMode )
                        }
                        if (matchedNavigation) {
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
                if (substituteInput != null) {
                    screensService.updateLastRoutesScreenInput(ScreensService.RoutesScreenInput(input.destination, input.travelMode))
                    updateLoading(substituteInput)
                }
                Unit
            }
        }.let {}
    }

    internal fun setSubVM(value: RoutesUI.SubUI) {
        subUI.value = value
    }

    override val onNoRouteFound: Subject<Unit> = Subject()

    override val onNoPreciseLocation: Subject<Unit> = Subject()

    /**
     * True exactly while navigation is active, and controlMusicStreamVolume reuses the same value.
     */
    override val keepScreenOn: LiveData<Boolean> = navService.stateLive.map {
        it.isActive
    }

    override val controlMusicStreamVolume: LiveData<Boolean>
        get() = keepScreenOn

    /**
     * Only the navigation and route screens accept a route; on any other sub-screen the call is
     * logged as a warning and otherwise ignored.
     */
    override fun selectRoute(route: DetailedRoute) {
        when (val ui = subUI.currentValue()) {
            is RoutesNavigationVM -> ui.selectRoute(route)
            is RoutesRouteVM -> ui.selectRoute(route)
            else -> inject(Reports).logError(WarningException("unexpected subUI on selectRoute(): $ui"))
        }
    }

    override val onShowAlternativeRoutesDialog: Subject<DestinationQuery> = Subject()
    /**
     * Emits nothing while no destination query is known.
     */
    override fun showAlternativeRoutesDialog() {
        this.destinationQuery.currentValue()?.let{
            onShowAlternativeRoutesDialog.invoke(it)
        }
    }

    /**
     * Until the first load the screen shows a failure view model whose retry only logs.
     */
    override val subUI = MutableLiveData<RoutesUI.SubUI>(
        notInitializedRoutesFailureVM()
    )

    override val interactionPanel = subUI.switchMap(RoutesVM2InteractionPanel())
    override val destination = subUI.switchMap(RoutesVM2Destination(this))

    /**
     * Each route-related sub view model carries its own fixed query, but during navigation the
     * query follows the navigation service live, so it can change without subUI changing; failure
     * screens yield null.
     */
    internal val destinationQuery = subUI.switchMap {
        when (it) {
            is RoutesNoRouteVM -> {
                ConstLiveData(it.destinationQuery)
            }
            is RoutesRouteVM -> {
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

    /**
     * Point is the default; setDebugAlwaysAttach maps true to Radius and false back to Point.
     */
    override val attachModeLive = MutableLiveData<AttachMode>(AttachMode.Point)

    override val debugAlwaysAttachLive = attachModeLive.map { it == AttachMode.Radius }

    override val mapUI: RoutesMapUI = RoutesVM2MapUI(this)

    override val onSuggestNavigationToExitAfterParkingArrival = Subject<Unit>()

    /**
     * Stays false until setScreenVisible is called, so the visibility-driven observers below do
     * nothing before that.
     */
    private val screenIsVisible = MutableLiveData(false)

    /**
     * This init runs after the properties above it are initialized, and it has to: the observers
     * it registers read navService, subUI, mapUI and screenIsVisible.
     */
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
                // The first emission only seeds lastState, so the state present at startup never
                // triggers a screen switch; only later transitions do.
                return@changesAction
            }
            // Only a flip of isActive matters, and an end of navigation reloads only when the
            // navigation screen is showing. The query comes from lastState, because the inactive
            // state no longer holds the active route, and the code relies on an active state
            // carrying activeState.
            if (lastState.isActive != state.isActive) {
                if (state.isActive) {
                    updateLoading(LoadingInput.Navigation())
                } else if (!state.isActive) {
                    if (subUI.currentValue() is RoutesNavigationUI) {
                        val query = lastState.activeState!!.getDesireQuery()
                        updateLoading(LoadingInput.NavigationEnd(query))
                    }
                }
            }
        })

        val routeUiLive = subUI.map(RouteUiSelector)
        // Pairs the current map id with the route value taken from subUI, then switches to the
        // user-in-map source that UserInMapLiveSelector picks for that pair.
        val isUserInMap = combine(mapUI.mapId, routeUiLive, MapAndRouteToPair).switchMap(UserInMapLiveSelector)

        // Both the first value and null values are skipped, so a reload happens only when a known
        // user-in-map value flips while this chain emits.
        screenIsVisible.switchMap(UserInMapSelector(isUserInMap)).observe(lifetime, changesAction { oldValue, newValue ->
            if (oldValue == null || newValue == null) {
                return@changesAction
            }

            // reload the route when the user's presence in the map changes while the screen is visible
            if (oldValue != newValue) {
                reloadRoute()
            }
        })

        // Each visible period subscribes to arrival events with the lifetime handed out for that
        // emission; hidden periods subscribe to nothing.
        screenIsVisible.observeLifetimed(lifetime) { isVisible, visibilityLifetime ->
            if (isVisible) {
                inject(ArrivalNotificationStatus).subscribeScreenForArrivalEvents(visibilityLifetime, this::notifyUserForArrival)
            }
        }
    }

    sealed class LoadingInput {
        data class QueryMissingMap(val destination: DesirePlace, val travelMode: TravelMode): LoadingInput() {
        }
        /**
         * Navigation holds only a Unit so it can be a data class, which makes all instances equal
         * for the duplicate check in updateLoading.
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

    /**
     * Does nothing when the user's map cannot be found quickly; otherwise it opens a driving route
     * to any gate of that map.
     */
    override fun navigateToExitAfterParkingArrival() {
        this.launch {
            val mapOfUser = getMapOfUserInaccurate()
            if (mapOfUser != null) {
                screensService.openRouting(RoutesRouting(RoutesUI.MainInput.QueryMissingMap(GateRef(mapOfUser), TravelMode.Drive)))
            }
        }
    }

    private suspend fun getMapOfUserInaccurate(): MapId? {
        // Waits at most 200 ms for a non-null location and returns null on timeout; the non-null
        // assertion holds because awaitValue only returns once its predicate passes.
        val userLocation = withTimeoutOrNull(200) {
            locationService.location.awaitValue { it != null }!!.location
        } ?: return null

        val map = dataRepo.getMapIdOfLocation(userLocation) ?: return null
        return map
    }

    /**
     * A deceased id opens that person's details, and a location labelled as parking offers
     * navigation to the exit; every other id or location is ignored.
     */
    internal fun notifyUserForArrival(destinationReference: PlaceReference) {
        destinationReference.visitOrNull(ifId = {
            when (val id = it.id) {
                is DeceasedId -> {
                    screensService.openRouting(DeceasedDetailsRouting(id))
                }
                else -> Unit
            }
        }, ifLocation = {
            if (it.label == parkingLabel) {
                onSuggestNavigationToExitAfterParkingArrival(Unit)
            }
        })
    }

}

/** Wraps [action] so each call gets the previous value (null on the first call) together with the new one. */
internal fun <T, R> changesAction(action: (old: T?, new: T) -> R): (new: T) -> R {
    // Each wrapper keeps its own previous value, so calling it with 1 and then 2 runs action(null,
    // 1) and then action(1, 2).
    var old: T? = null
    return { new ->
        val last = old
        old = new
        action(last, new)
    }
}

/**
 * openAction exists only for a concrete deceased destination, and shareAction only when
 * shareCommand returns a command.
 */
internal fun destinationUI(screensService: ScreensService, destination: RoutesUI.Destination): RoutesUI.UIDestination = RoutesUI.UIDestination(
    destination = destination,
    openAction = screensService.openDestinationAction(destination),
    shareAction = screensService.shareCommand(destination)?.let { it::share }
)

internal fun RoutesUI.Destination.locationOrNull(): NavLocation? = when (this) {
    is RoutesUI.Destination.Concrete -> place.location
    is RoutesUI.Destination.AnyGate -> null
}

/**
 * Throws PlaceNotInMapException when no map id is found for the destination, so callers never get
 * a query without a map.
 */
internal suspend fun RoutesCalculatorService.completeQuery(
    destination: DesirePlace,
    travelMode: TravelMode
): DestinationQuery {
    val destinationPlaceInMap = getMapId(destination) ?: throw PlaceNotInMapException(destination)
    return DestinationQuery(destinationPlaceInMap, travelMode, destination)
}

internal fun ScreensService.openDestination(destination: RoutesUI.Destination?) {
    openDestinationAction(destination)?.invoke()
}

/**
 * Only a concrete destination that is a deceased person gets an action; AnyGate, other places and
 * null give null.
 */
private fun ScreensService.openDestinationAction(destination: RoutesUI.Destination?): (() -> Unit)? =
    destination?.asDeceasedOrNull()?.let {
        { openRouting(DeceasedDetailsRouting(it.id)) }
    }

private fun RoutesUI.Destination.asDeceasedOrNull(): Deceased? = (this as? RoutesUI.Destination.Concrete)?.place?.run {
    val deceased: Deceased? = visitOrNull(
        ifDeceased = { it }
    )
    deceased
}

/**
 * Only deceased places can be shared; the command keeps the given screensService and opens the
 * share screen when invoked.
 */
internal fun PlaceUnion.shareCommand(screensService: ScreensService): RoutesUI.ShareCommand? {
    val deceased = visitOrNull(
        ifDeceased = { it }
    )
    return deceased?.let {
        object : RoutesUI.ShareCommand {
            override fun share() {
                screensService.openRouting(SharePlaceRouting(it.toPlaceUnion()))
            }
        }
    }
}

/**
 * Gate destinations and null never offer sharing.
 */
internal fun ScreensService.shareCommand(destination: RoutesUI.Destination?): RoutesUI.ShareCommand? = when (destination) {
    null, is RoutesUI.Destination.AnyGate -> null
    is RoutesUI.Destination.Concrete -> destination.place.shareCommand(this)
}

/**
 * Remaining route distance from the progress point to the route end, or 0.0 when there is no
 * active state or route.
 */
private fun NavState.getDistanceMeters(): Double =
    activeState?.route?.let { route ->
        activeState?.let { route.distanceBetweenPoints(it.progressPoint, route.endPoint) }
    } ?: 0.0

/**
 * Same as the distance helper but for the remaining duration, with 0.0 when nothing is active.
 */
private fun NavState.getDurationSeconds(): Double =
    activeState?.route?.let { route ->
        activeState?.let { route.durationBetweenPoints(it.progressPoint, route.endPoint) }
    } ?: 0.0

/**
 * Retrying this placeholder only logs an UnsupportedOperationException; nothing reloads.
 */
internal fun notInitializedRoutesFailureVM() = RoutesFailureVM(Exception("Not Initialized.")) { inject(Reports).logError(UnsupportedOperationException("notInitializedRoutesFailureVM.retry() is not supported.")) }

/**
 * Minutes are seconds divided by 60, and both figures are at least 1: 20 seconds gives 0.33
 * minutes, which rounds to 0 and is raised to 1, and 0.4 m likewise shows as 1 m.
 */
internal fun Route.toUIRoute(): RoutesUI.UIRoute = RoutesUI.UIRoute(
    path = pointsLocations,
    distanceMeters = roundPositiveToInt(calcDistance()),
    durationMinutes = roundPositiveToInt(calcDuration() / 60.0),
    route = this
)

/**
 * roundToInt throws IllegalArgumentException for NaN, so the input must be a real number.
 */
private fun roundPositiveToInt(calcDuration: Double) = calcDuration.roundToInt().coerceAtLeast(1)

/**
 * While deviating, the panel follows the recalculation state, and both null and Complete still
 * show Recalculating. Otherwise it comes from the current direction, and the result is null when
 * the viewing or its direction is null.
 */
internal fun getInteractionPanel(navigationService: NavigationService, navState: NavState, recalcState: RecalculationState?): RoutesInteractionPanel? = if (navState.isDeviating) {
    when (recalcState) {
        null,
        is RecalculationState.Recalculating,
        is RecalculationState.Complete -> RoutesInteractionPanel.Recalculating()
        is RecalculationState.FloorSelecting -> RoutesInteractionPanel.FloorSelection(
            floors = recalcState.floors,
            select = recalcState::selectFloor
        )
        is RecalculationState.Failure -> RoutesInteractionPanel.RecalculationFailure(
            error = recalcState.error,
            retry = recalcState::retry
        )
    }
} else {
    NavigationProgressViewing().update(navState)?.let { viewing ->
        viewing.direction?.let {
            when (it) {
                is NavigationDirection.Progress -> RoutesInteractionPanel.DirectionProgress(
                    text = it.text,
                    icon = it.iconUrl?.runCatching {
                        // An icon string that fails to parse as an AppURL becomes null instead of
                        // throwing.
                        AppURL(this)
                    }?.getOrNull(),
                    distance = viewing.metersToDirection
                )
                is NavigationDirection.Fixed -> RoutesInteractionPanel.DirectionFixed(
                    title = it.title,
                    subtitle = it.subtitle
                )
                is ParkingDirection -> RoutesInteractionPanel.Parking(
                    skip = navigationService::skipParking,
                    park = navigationService::park
                )
                is BuildingDirection -> RoutesInteractionPanel.BuildingState(
                    title = it.title,
                    subtitle = it.subtitle,
                    arrive = it.arrivalAction.let {
                        // The arrive action is offered only when arrivalAction is true; exit is
                        // always offered.
                        if (it) navigationService::arrive
                        else null
                    },
                    exit = navigationService::exitBuilding
                )
            }
        }
    }
}
