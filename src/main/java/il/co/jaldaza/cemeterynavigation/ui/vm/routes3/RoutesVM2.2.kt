package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.PlaceUnion
import il.co.jaldaza.cemeterynavigation.data.toPlaceUnion
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.navigation2.NavigationService
import il.co.jaldaza.cemeterynavigation.services.navigation2.RecalculationState
import il.co.jaldaza.cemeterynavigation.services.routes.RoutesCalculatorService
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedDetailsRouting
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.cemeterynavigation.services.routing.SharePlaceRouting
import il.co.jaldaza.navigation.data.AppURL
import il.co.jaldaza.navigation.data.BuildingDirection
import il.co.jaldaza.navigation.data.DesirePlace
import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.NavigationDirection
import il.co.jaldaza.navigation.data.ParkingDirection
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.data.TravelMode
import il.co.jaldaza.navigation.logic.calcDistance
import il.co.jaldaza.navigation.logic.calcDuration
import il.co.jaldaza.navigation.logic.distanceBetweenPoints
import il.co.jaldaza.navigation.logic.durationBetweenPoints
import il.co.jaldaza.navigation.machine.NavState
import il.co.jaldaza.navigation.viewing.NavigationProgressViewing
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/** Wraps [action] so each call gets the previous value (null on the first call) together with the new one. */
internal fun <T, R> changesAction(action: (old: T, new: T) -> R): (new: T) -> R {
    // Held between calls, so one returned function keeps a single history; sharing it across
    // unrelated streams mixes their values.
    var old: T? = null
    return { new ->
        val last = old
        old = new
        // The cast lets null through as old on the first call, so action must treat old as
        // nullable even though its type says T.
        @Suppress("UNCHECKED_CAST")
        action(last as T, new)
    }
}

internal fun destinationUI(screensService: ScreensService, destination: RoutesUI.Destination): RoutesUI.UIDestination = RoutesUI.UIDestination(
    destination = destination,
    open = screensService.openDestinationAction(destination),
    share = screensService.shareCommand(destination)?.let { it::share }
)

internal fun RoutesUI.Destination.locationOrNull(): NavLocation? = when (this) {
    is RoutesUI.Destination.Concrete -> place.location
    is RoutesUI.Destination.AnyGate -> null
}

internal suspend fun RoutesCalculatorService.completeQuery(
    destination: DesirePlace,
    travelMode: TravelMode
): DestinationQuery {
    // A destination with no map id cannot be routed, so this throws rather than building a query
    // with a missing place.
    val destinationPlaceInMap = getMapId(destination) ?: throw PlaceNotInMapException(destination)
    return DestinationQuery(destinationPlaceInMap, travelMode, destination)
}

internal fun ScreensService.openDestination(destination: RoutesUI.Destination) {
    // Does nothing when the destination has no details screen, such as any gate or a place that is
    // not a deceased.
    openDestinationAction(destination)?.invoke()
}

private fun ScreensService.openDestinationAction(destination: RoutesUI.Destination?): (() -> Unit)? =
    destination?.asDeceasedOrNull()?.let {
        { openRouting(DeceasedDetailsRouting(it.id)) }
    }

/**
 * Only a concrete place that visits as a deceased yields a value; every other kind gives null.
 */
private fun RoutesUI.Destination.asDeceasedOrNull(): Deceased? = (this as? RoutesUI.Destination.Concrete)?.place?.run {
    val deceased: Deceased? = visitOrNull(
        deceased = { it }
    )
    deceased
}

private fun PlaceUnion.shareCommand(screensService: ScreensService): RoutesUI.ShareCommand? {
    val deceased = visitOrNull(
        deceased = { it }
    )
    return deceased?.let {
        object : RoutesUI.ShareCommand {
            override fun share() {
                // The deceased is turned back into a place union so the share screen gets the same
                // type it takes for any place.
                screensService.openRouting(SharePlaceRouting(it.toPlaceUnion()))
            }
        }
    }
}

private fun ScreensService.shareCommand(destination: RoutesUI.Destination?): RoutesUI.ShareCommand? = when (destination) {
    // Any gate has no single place to share, so it gets no share command, like a null destination.
    null, is RoutesUI.Destination.AnyGate -> null
    is RoutesUI.Destination.Concrete -> destination.place.shareCommand(this)
}

/**
 * Gives 0.0 when there is no active route, so a finished or idle navigation reads as nothing left.
 */
private fun NavState.getDistanceMeters(): Double =
    activeState?.route?.let { route ->
        activeState?.let { route.distanceBetweenPoints(it.progressPoint, route.endPoint) }
    } ?: 0.0

private fun NavState.getDurationSeconds(): Double =
    activeState?.route?.let { route ->
        activeState?.let { route.durationBetweenPoints(it.progressPoint, route.endPoint) }
    } ?: 0.0

/**
 * Retry only logs an error, since there is nothing set up yet to retry.
 */
internal fun notInitializedRoutesFailureVM() = RoutesFailureVM(Exception("Not Initialized.")) { inject(Reports).logError(UnsupportedOperationException("notInitializedRoutesFailureVM.retry() is not supported.")) }

internal fun Route.toUIRoute(): RoutesUI.UIRoute = RoutesUI.UIRoute(
    pointsLocations = pointsLocations,
    distance = roundPositiveToInt(calcDistance()),
    duration = roundPositiveToInt(calcDuration() / 60.0),
    source = this
)

/**
 * Rounds and then lifts to at least 1, so a short route never shows zero; 0.4 becomes 1 and 2.6
 * becomes 3.
 */
private fun roundPositiveToInt(calcDuration: Double) = calcDuration.roundToInt().coerceAtLeast(1)

/**
 * While deviating, the recalculation state decides the panel, and a null state still shows as
 * recalculating.
 */
internal fun getInteractionPanel(navigationService: NavigationService, navState: NavState, recalcState: RecalculationState?): RoutesInteractionPanel? = if (navState.isDeviating) {
    when (recalcState) {
        null,
        is RecalculationState.Recalculating,
        is RecalculationState.Complete -> RoutesInteractionPanel.Recalculating()
        is RecalculationState.FloorSelecting -> RoutesInteractionPanel.FloorSelection(
            floors = recalcState.floors,
            selectFloor = recalcState::selectFloor
        )
        is RecalculationState.Failure -> RoutesInteractionPanel.RecalculationFailure(
            error = recalcState.error,
            retry = recalcState::retry
        )
    }
} else {
    // Yields null when the viewing or its direction is absent, so no panel is shown.
    NavigationProgressViewing().update(navState)?.let { viewing ->
        viewing.direction?.let {
            when (it) {
                is NavigationDirection.Progress -> RoutesInteractionPanel.DirectionProgress(
                    text = it.text,
                    icon = it.iconUrl?.runCatching {
                        // A malformed icon address gives null instead of throwing, so the
                        // direction still shows without its icon.
                        AppURL(this)
                    }?.getOrNull(),
                    metersToDirection = viewing.metersToDirection
                )
                is NavigationDirection.Fixed -> RoutesInteractionPanel.DirectionFixed(
                    title = it.title,
                    subtitle = it.subtitle
                )
                is ParkingDirection -> RoutesInteractionPanel.Parking(
                    skipParking = navigationService::skipParking,
                    park = navigationService::park
                )
                is BuildingDirection -> RoutesInteractionPanel.BuildingState(
                    title = it.title,
                    subtitle = it.subtitle,
                    arrive = it.arrivalAction.let {
                        // Arrive is offered only when the direction allows arrival; exit building
                        // is always offered.
                        if (it) navigationService::arrive
                        else null
                    },
                    exitBuilding = navigationService::exitBuilding
                )
            }
        }
    }
}
