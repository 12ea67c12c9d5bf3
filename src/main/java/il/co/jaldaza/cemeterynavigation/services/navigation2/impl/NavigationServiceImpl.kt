/*
 * Connects the NavigationService API to a navigation state machine controller. User actions are
 * passed to the controller. Each NavOutput it sends to onNext updates state, which is mirrored
 * into stateLive, and then fans out to the instruction, arrival and stop subjects. The controller
 * reads location signals from the location service and asks the routes calculator for routes.
 * Every controller input is timestamped and published on onLogEntry.
 */
package il.co.jaldaza.cemeterynavigation.services.navigation2.impl

import il.co.jaldaza.cemeterynavigation.data.SignalLocation
import il.co.jaldaza.cemeterynavigation.data.toLabeledLocation
import il.co.jaldaza.cemeterynavigation.impl.navigation2.log.NavLogEntry
import il.co.jaldaza.cemeterynavigation.services.location.LocationService
import il.co.jaldaza.cemeterynavigation.services.navigation2.AccuracyInfo
import il.co.jaldaza.cemeterynavigation.services.navigation2.NavigationService
import il.co.jaldaza.cemeterynavigation.services.navigation2.RecalculationState
import il.co.jaldaza.cemeterynavigation.services.routes.RoutesCalculatorService
import il.co.jaldaza.cemeterynavigation.services.routes.myLocationLabel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.kmp.reactive.Subject
import il.co.jaldaza.kmp.reactive.ConstLiveData
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.reactive.mapNotNull
import il.co.jaldaza.kmp.reactive.typedValue
import il.co.jaldaza.kmp.reactive.switchMap
import il.co.jaldaza.kmp.reactive.toObservable
import il.co.jaldaza.kmp.time.OffsetDateTime
import il.co.jaldaza.navigation.data.AccuracyLocation
import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.InstructionEvent
import il.co.jaldaza.navigation.data.PlaceReference
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.data.TravelData
import il.co.jaldaza.navigation.data.getConcreteQuery
import il.co.jaldaza.navigation.machine.ExtendedNavInput
import il.co.jaldaza.navigation.machine.NavOutput
import il.co.jaldaza.navigation.machine.NavState

class NavigationServiceImpl(
    locationService: LocationService,
    routesCalculator: RoutesCalculatorService,
) : NavigationService {
    /**
     * Nullable signal source, shared by the controller's signal stream and accuracyInfoLive.
     */
    internal val signalsLive: LiveData<SignalLocation?> = locationService.navigationLocation

    private val controller = NavigationStateMachineController(
        dataSource = object : NavigationStateMachineController.DataSource {
            // Drops null signals, so the controller only receives real locations.
            override val signals: Observable<SignalLocation> = signalsLive.toObservable().mapNotNull { this }
            override suspend fun getNewRoute(
                query: DestinationQuery,
                userLocation: AccuracyLocation,
                context: RouteCalculationContext,
            ): Route? {
                val floors = routesCalculator.getFloorsAt(query.navMapId, userLocation)
                // singleOrNull gives a floor only when exactly one is found; with [A] it picks A,
                // while [] or [A, B] defers to the context's getFloorSelection.
                val floor = floors.singleOrNull() ?: context.getFloorSelection(floors)
                // The route starts from the user's location, labelled with myLocationLabel on the
                // chosen floor; a null result means no route was found.
                return routesCalculator.askRoute(query, userLocation.toLabeledLocation(myLocationLabel, floor))
            }
        },
        onNext = ::onNext,
        log = ::log,
    )

    /**
     * The initial controller state is not passed through this setter, so stateLive is seeded with
     * the same value below; later changes update both.
     */
    override var state: NavState = controller.state
        set(value) {
            field = value
            stateLive.typedValue = state
        }

    override val recalculationStateLive: LiveData<RecalculationState?> get() = controller.recalculationStateLive

    override val stateLive: Mutable<NavState> = MutableLiveData(state)

    override val onInstruction: Subject<InstructionEvent> = Subject()

    override val onParking: Subject<AccuracyLocation> = Subject()

    override val onArrival: Subject<PlaceReference> = Subject()

    override val onNavigationStop: Subject<TravelData?> = Subject()

    private val _logChannel = Subject<NavLogEntry>()

    val onLogEntry: Observable<NavLogEntry> get() = _logChannel

    private var lastTravelData: TravelData? = null

    /**
     * Null whenever there is no active state.
     */
    override val destinationQueryLive: LiveData<DestinationQuery?> = stateLive.map {
        it.activeState?.getConcreteQuery()
    }

    /**
     * While navigation is active this always reports accurate; otherwise a null signal or one at
     * 10.0 m or more counts as inaccurate, while 9.5 m does not.
     */
    override val accuracyInfoLive: LiveData<AccuracyInfo> = stateLive.map { it.isActive }.switchMap {
        if (it) {
            ConstLiveData(AccuracyInfo(false))
        } else {
            signalsLive.map { signal ->
                AccuracyInfo(signal == null || signal.accuracy >= INACCURATE_MIN_METERS)
            }
        }
    }

    override fun park() {
        // Emits the user location from the state before the controller handles the park action.
        state.activeState?.let { onParking.invoke(it.userLocation) }
        controller.actionPark()
    }

    override fun skipParking() {
        controller.actionSkipParking()
    }

    override fun startNavigation(travelData: TravelData) {
        controller.actionStart(travelData)
    }

    override fun stopNavigation() {
        controller.actionStop()
    }

    override fun arrive() {
        controller.actionArrive()
    }

    override fun exitBuilding() {
        controller.actionExitBuilding()
    }

    /**
     * State is updated before instructions are emitted, so subscribers reading state see the new
     * value.
     */
    private fun onNext(result: NavOutput) {
        onStateChange(result.newState)
        onInstructions(result.newPopups)
        if (result.arrival) {
            // The arrival destination is read from the previous state's route.
            result.prevState.activeState?.route?.destination?.let {
                onArrival.invoke(it)
            }
        }
        // Fires only on an active-to-inactive transition, carrying the previous state's travel
        // data.
        if (result.prevState.isActive && !result.newState.isActive) {
            onNavigationStop.invoke(result.prevState.activeState!!.getCurrentTravelData())
        }
    }

    private fun log(input: ExtendedNavInput) {
        _logChannel.invoke(NavLogEntry(
            OffsetDateTime.now(),
            input
        ))
    }

    private fun onStateChange(newState: NavState) {
        state = newState
        // Refreshed only while a state is active, so it keeps the last value after navigation
        // stops.
        newState.activeState?.let { lastTravelData = it.getCurrentTravelData() }
    }

    private fun onInstructions(instructions: List<InstructionEvent>) {
        instructions.forEach(onInstruction::invoke)
    }
}
