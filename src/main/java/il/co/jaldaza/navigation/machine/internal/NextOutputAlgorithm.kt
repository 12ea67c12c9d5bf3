/*
 * Advances a navigation state machine by one step. `nextOutput` sends each input to a `NavState`
 * extension that returns a `NextResult`, then packs the old state and that result into a
 * `NavOutput`. Location signals, exiting a building and route restarts all go through
 * `handleNewSignal`. It projects the signal onto the route and chooses between arrival, holding on
 * a building or parking segment, deviation or forward progress, and it collects instruction popups
 * along the way. States are never mutated: every change is a copied `ActiveState` wrapped by
 * `navStateFrom`. Wrong-state actions fail through `check`.
 */
package il.co.jaldaza.navigation.machine.internal

import il.co.jaldaza.navigation.data.AccuracyLocation
import il.co.jaldaza.navigation.data.BuildingDirection
import il.co.jaldaza.navigation.data.InstructionEvent
import il.co.jaldaza.navigation.data.NavigationDirection
import il.co.jaldaza.navigation.data.ParkingDirection
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.data.RoutePoint
import il.co.jaldaza.navigation.data.TravelData
import il.co.jaldaza.navigation.data.TravelMode
import il.co.jaldaza.navigation.data.leastMetersTo
import il.co.jaldaza.navigation.data.metersTo
import il.co.jaldaza.navigation.data.toSignalLocation
import il.co.jaldaza.navigation.data.zero
import il.co.jaldaza.navigation.logic.directionAt
import il.co.jaldaza.navigation.logic.distanceBetweenPoints
import il.co.jaldaza.navigation.logic.locationAt
import il.co.jaldaza.navigation.logic.pointClosestTo
import il.co.jaldaza.navigation.machine.ActionArrive
import il.co.jaldaza.navigation.machine.ActionExitBuilding
import il.co.jaldaza.navigation.machine.ActionPark
import il.co.jaldaza.navigation.machine.ActionSkipParking
import il.co.jaldaza.navigation.machine.ActionStart
import il.co.jaldaza.navigation.machine.ActionStop
import il.co.jaldaza.navigation.machine.ActiveState
import il.co.jaldaza.navigation.machine.DeviationState
import il.co.jaldaza.navigation.machine.EventNewSignal
import il.co.jaldaza.navigation.machine.EventRecalcResult
import il.co.jaldaza.navigation.machine.NavInput
import il.co.jaldaza.navigation.machine.NavOutput
import il.co.jaldaza.navigation.machine.NavState

fun nextOutput(navState: NavState, input: NavInput): NavOutput {
    val nextResult = when (input) {
        is EventNewSignal -> navState.eventNewSignal(input.signal)
        is EventRecalcResult -> navState.eventRecalculationResult(input)
        is ActionStart -> navState.actionStart(input.travelData)
        is ActionStop -> navState.actionStop()
        is ActionPark -> navState.actionPark()
        is ActionSkipParking -> navState.actionSkipParking()
        is ActionExitBuilding -> navState.actionExitBuilding()
        is ActionArrive -> navState.actionArrive()
    }
    // The output keeps the state the input was applied to alongside the new state.
    return NavOutput(navState, nextResult.newState, nextResult.newPopups, nextResult.arrival)
}

fun inactiveNavState(): NavState = inactiveNavState

/**
 * Falls back to the route's first location when there is no active state or the stored location
 * was never set by a real signal.
 */
private fun NavState.lastSignalOrDefault(route: Route): AccuracyLocation =
    activeState?.takeUnless { it.userLocationIsDefault }?.userLocation
        ?: route.pointsLocations.first().toSignalLocation()

private fun NavState.actionStart(travelData: TravelData): NextResult =
    restartNavigation(travelData)

private fun NavState.actionStop(): NextResult = NextResult(inactiveNavState, emptyList(), false)

private fun NavState.actionPark(): NextResult {
    checkStateParking("actionPark")
    // Parking and skipping parking both switch to walking and enter deviation, which waits for an
    // `EventRecalcResult` carrying a new route.
    return recalculate(walkQuery = true)
}

private fun NavState.actionSkipParking(): NextResult {
    checkStateParking("actionSkipParking")
    return recalculate(walkQuery = true)
}

private fun NavState.actionExitBuilding(): NextResult {
    checkState("actionExitBuilding", FNavState.Building)

    val route = activeState!!.route

    // `requestNavigating` skips the building and parking hold branches, so progress can move past
    // the building segment.
    return handleNewSignal(lastSignalOrDefault(route), requestNavigating = true)
}

/**
 * Ends navigation and reports arrival. `actionStop` ends it with the arrival flag false.
 */
private fun NavState.actionArrive(): NextResult = NextResult(inactiveNavState, emptyList(), true)


private fun NavState.eventNewSignal(signal: AccuracyLocation): NextResult {
    checkStateActive("eventNewSignal")
    return handleNewSignal(signal)
}

private fun NavState.eventRecalculationResult(event: EventRecalcResult): NextResult {
    checkStateDeviating("eventRecalculationResult")

    val recalcResult = event.route

    val oldActiveState = activeState!!

    // Keeps the map, travel mode (possibly `Walk` after parking) and destination, and swaps in
    // only the recalculated route.
    return restartNavigation(
        TravelData(
            oldActiveState.navMapId,
            oldActiveState.travelMode,
            oldActiveState.desireDestination,
            recalcResult
        )
    )
}

private inline fun NavState.checkState(action: String, state: String, predicate: () -> Boolean) {
    // `check` throws `IllegalStateException` with this message when the predicate fails.
    check(predicate()) {
        "action '$action' must be called on $state. current state: $finalState"
    }
}

private fun NavState.checkState(action: String, state: FNavState) =
    checkState(action, state.toString()) { finalState == state }

private fun NavState.checkStateParking(action: String) = checkState(action, FNavState.Parking)

private fun NavState.checkStateActive(action: String) = checkState(action, "Active") { isActive }

private fun NavState.checkStateDeviating(action: String) =
    checkState(action, FNavState.Deviating)

private fun NavState.handleNewSignal(
    signal: AccuracyLocation,
    requestNavigating: Boolean = false,
    isStart: Boolean = false
): NextResult {
    val c = DefaultConstants
    val activeState: ActiveState = activeState!!
    val route: Route = activeState.route
    val end = route.pointsLocations.last()

    val nearestPoint = route.pointClosestTo(signal)
    val nearestLocation = route.locationAt(nearestPoint)
    val newDirection = route.directionAt(nearestPoint)

    // Deviation compares the signal with its projection on the route. Arrival compares that
    // projection with the route's last location.
    val isDeviating = signal.leastMetersTo(nearestLocation) >= c.DEVIATION_MIN_METERS
    val isArrival = nearestLocation.metersTo(end) <= c.ARRIVAL_MAX_METERS

    val appProgressPoint = activeState.progressPoint
    val appDirection = route.directionAt(appProgressPoint)
    val isAppDirectionBuilding = appDirection is BuildingDirection
    val isAppDirectionParking = appDirection is ParkingDirection

    // `isStart` passes a null start, so popups are collected from the beginning of the route
    // rather than from the current progress point.
    val popupsUntil = { point: RoutePoint ->
        route.popupsBetween(
            if (isStart) null else appProgressPoint,
            point,
            c.DELAYED_NOTIFICATION_MAX_METERS
        )
            .filterIsInstance<InstructionEvent>()
            .toList()
    }
    // `takeWhile` keeps only the events at `RoutePoint.zero` that come before the first event at
    // any other point.
    val startPopups = {
        if (isStart) {
            route.events
                .asSequence()
                .takeWhile { it.point == RoutePoint.zero }
                .mapNotNull {
                    it.event as? InstructionEvent
                }
                .toList()
        } else {
            emptyList()
        }
    }
    // The parameter shadows the outer `route`. It picks instruction events placed exactly at
    // `endPoint`.
    val arrivedPopups = { route: Route ->
        route.events.mapNotNull { (point, event) ->
            if (event is InstructionEvent && point == route.endPoint) event else null
        }
    }

    val newActiveState: ActiveState?
    val popups: List<InstructionEvent>
    when {
        // Branch order matters. Arrival is checked first but is suppressed while the progress
        // point is on a building segment, at start, or while deviating.
        !isAppDirectionBuilding && !isStart && !isDeviating && isArrival -> {
            newActiveState = null
            popups = arrivedPopups(route)
        }
        // While progress sits on a building or parking segment, only the location updates.
        // Progress stays frozen until an explicit action.
        !requestNavigating && (isAppDirectionBuilding || isAppDirectionParking) -> {
            newActiveState = activeState.withSignal(signal)
            popups = startPopups()
        }
        // When the projection enters a building segment, progress jumps to it and then holds
        // through the branch above.
        !requestNavigating && newDirection is BuildingDirection -> {
            newActiveState = activeState.withSignal(signal, nearestPoint)
            popups = startPopups()
        }
        !requestNavigating && newDirection is ParkingDirection -> {
            newActiveState = activeState.withSignal(signal, nearestPoint)
            popups = startPopups()
        }
        // Deviation keeps the old progress point. `withDeviation` leaves an existing
        // `DeviationState` untouched on repeated signals.
        isDeviating -> {
            newActiveState = activeState.withSignal(signal).withDeviation()
            popups = startPopups()
        }
        else -> {
            // Keep the previous progress point when moving back less than PROGRESS_BACK_MIN_METERS.
            val newProgressPoint = when {
                // For example, with progress at point 10 and a nearest point of 9 that lies closer
                // than `PROGRESS_BACK_MIN_METERS`, progress stays at 10.
                nearestPoint < appProgressPoint &&
                        route.distanceBetweenPoints(appProgressPoint, nearestPoint) < c.PROGRESS_BACK_MIN_METERS -> appProgressPoint
                else -> nearestPoint
            }
            // Reaching or passing `endPoint` ends navigation instead of storing a progress point
            // there.
            newActiveState = if (newProgressPoint >= route.endPoint) {
                null
            } else {
                activeState.withSignal(signal, newProgressPoint)
                    .withNoDeviation()
            }
            popups = popupsUntil(newProgressPoint)
        }
    }

    // The arrival flag is true exactly when the new active state is null: either through the
    // arrival branch or by reaching `endPoint`.
    return NextResult(
        newActiveState.navState,
        popups,
        newActiveState == null
    )
}


/**
 * Builds a fresh state with a default location, progress at the start and no deviation. `isStart`
 * then blocks arrival and `requestNavigating` skips the hold branches.
 */
private fun NavState.restartNavigation(travelData: TravelData): NextResult {
    val lastSignal: AccuracyLocation = lastSignalOrDefault(travelData.route)
    return ActiveState(
        travelData.navMapId,
        travelData.travelMode,
        travelData.desireDestination,
        travelData.route,
        lastSignal,
        true,
        RoutePoint(0),
        null
    ).navState.handleNewSignal(
        lastSignal,
        requestNavigating = true,
        isStart = true
    )
}

private fun NavState.recalculate(walkQuery: Boolean = false): NextResult {
    // A null `travelMode` keeps the current mode.
    val travelMode = if (walkQuery) TravelMode.Walk else null
    val newActiveState = activeState?.withDeviation()?.let {
        it.copy(
            travelMode = travelMode ?: it.travelMode
        )
    }
    // Outside an active state this throws `IllegalStateException`.
    checkNotNull(newActiveState) { "cannot recalculate since 'activeState' is not available." }
    val newNavState = newActiveState.navState
    // No popups are emitted. Navigation resumes only when a recalculation result arrives while the
    // state is Deviating.
    return NextResult(newNavState, emptyList(), false)
}


/**
 * Clears `userLocationIsDefault`, so `lastSignalOrDefault` uses this location from now on.
 * Progress is unchanged unless a point is given.
 */
private fun ActiveState.withSignal(signal: AccuracyLocation, progressPoint: RoutePoint =
    this.progressPoint): ActiveState = copy(userLocation = signal, userLocationIsDefault = false, progressPoint = progressPoint)


val ActiveState?.navState: NavState
    get() = navStateFrom(this)


/**
 * Deviation takes priority. Otherwise the direction at the progress point decides between Parking,
 * Building and Navigating.
 */
private fun finalStateOf(activeState: ActiveState?): FNavState {
    return when {
        activeState == null -> FNavState.Inactive
        activeState.deviating != null -> FNavState.Deviating
        else -> when (activeState.route.directionAt(activeState.progressPoint)) {
            is ParkingDirection -> FNavState.Parking
            is BuildingDirection -> FNavState.Building
            is NavigationDirection.Progress,
            is NavigationDirection.Fixed -> FNavState.Navigating
        }
    }
}

/**
 * Returns the same instance when it is already deviating, so the existing `DeviationState` is
 * kept.
 */
private fun ActiveState.withDeviation(): ActiveState =
    takeIf { it.deviating != null } ?: copy(deviating = DeviationState())

/**
 * Returns the same instance when it is not deviating.
 */
private fun ActiveState.withNoDeviation(): ActiveState =
    takeIf { it.deviating == null } ?: copy(deviating = null)

/**
 * A single shared inactive state, returned by stop, arrive and `inactiveNavState()`.
 */
private val inactiveNavState = navStateFrom(null)

private fun navStateFrom(activeState: ActiveState?): NavStateImpl =
    NavStateImpl(finalStateOf(activeState), activeState)
