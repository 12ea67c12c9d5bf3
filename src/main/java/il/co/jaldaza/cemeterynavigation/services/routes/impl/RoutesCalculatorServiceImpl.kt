/*
 * Builds navigation queries from the device's location and passes them to the data repository. The
 * three askNavigation methods run getQueries. It gets a location fix, checks the fix against the
 * map's inside bounds and may wait for a finer one. It then picks a floor, asking the caller
 * through onProgress when several fit. Progress is reported in this order: user location, map
 * bounds, accurate location when waited for, null, floor selection when needed, and searching
 * routes.
 */
package il.co.jaldaza.cemeterynavigation.services.routes.impl

import il.co.jaldaza.cemeterynavigation.data.Floor
import il.co.jaldaza.cemeterynavigation.data.GeoArea
import il.co.jaldaza.cemeterynavigation.data.OutsideFloor
import il.co.jaldaza.cemeterynavigation.data.SignalLocation
import il.co.jaldaza.cemeterynavigation.data.toLabeledLocation
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DetailedNavQuery
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DetailedRoute
import il.co.jaldaza.cemeterynavigation.services.location.LocationNotAvailableException
import il.co.jaldaza.cemeterynavigation.services.location.LocationService
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.cemeterynavigation.services.routes.AskNavigationParams
import il.co.jaldaza.cemeterynavigation.services.routes.ComputeQueryProgress
import il.co.jaldaza.cemeterynavigation.services.routes.RoutesCalculatorService
import il.co.jaldaza.cemeterynavigation.services.routes.myLocationLabel
import il.co.jaldaza.kmp.reactive.awaitValue
import il.co.jaldaza.navigation.data.AccuracyLocation
import il.co.jaldaza.navigation.data.DesirePlace
import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.PlaceReference
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.data.TransitionQuery
import il.co.jaldaza.navigation.data.visitSuspend
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

internal class RoutesCalculatorServiceImpl(
    private val dataRepo: DataRepo,
) : RoutesCalculatorService {

    override suspend fun askNavigationRoute(params: AskNavigationParams): Route? {
        return askNavigationDetailedRoute(params)?.route
    }

    override suspend fun askNavigationDetailedRoute(params: AskNavigationParams): DetailedRoute? {
        return dataRepo.askNavigationDetailedRoute(getQueries(params))
    }

    override suspend fun askNavigationDetailedRoutes(params: AskNavigationParams): List<DetailedRoute> {
        return dataRepo.askNavigationDetailedRoutes(getQueries(params))
    }

    private suspend fun getQueries(params: AskNavigationParams): DetailedNavQuery {
        val transitionQuery = computeTransitionNavQuery(params)
        params.onProgress(ComputeQueryProgress.SearchingRoutes)
        return DetailedNavQuery(params.query, transitionQuery)
    }

    private suspend fun computeTransitionNavQuery(params: AskNavigationParams): TransitionQuery {
        var newOrigin: SignalLocation? = null
        val locationService = inject(LocationService)
        locationService.requestLocationPermissionsOrThrow()
        params.onProgress(ComputeQueryProgress.ComputingUserLocation)
        // A timeout yields null, which becomes LocationNotAvailableException; both waits in this
        // method last 4,000 ms.
        val inaccurateOrigin = withTimeoutOrNull(4_000) {
            locationService.location.awaitValue { it != null }
        } ?: throw LocationNotAvailableException()
        params.onProgress(ComputeQueryProgress.ComputingMapBounds)
        val mapId = params.query.navMapId
        val bounds = dataRepo.getInsideBoundsOfMap(mapId)
        // Missing bounds are only logged. The check below is then false, so the query is built
        // without an origin.
        if (bounds == null)
            inject(Reports).logError(MapIsMissingBoundsException(mapId.idValue))
        // The fix counts as possibly inside when metersFrom it is within its accuracy radius. For
        // example, 30 m away with 40 m accuracy passes; with 20 m accuracy it fails and the origin
        // stays null.
        if (bounds?.mayContain(inaccurateOrigin) == true) {
            if (params.waitForAccurateLocation) {
                var accurateLocation: SignalLocation? = inaccurateOrigin
                params.onProgress(ComputeQueryProgress.ComputingAccurateUserLocation)
                // Records each non-null fix and stops at the first with accuracy 15 or less. On
                // timeout the last fix seen is kept, which is never null because it starts as the
                // inaccurate origin.
                withTimeoutOrNull(4_000) {
                    locationService.location.awaitValue {
                        if (it != null) accurateLocation = it
                        it != null && (it.accuracy <= 15)
                    }
                }
                // Even then the best fix seen is used as the origin; the caller is only notified.
                if (accurateLocation!!.accuracy > 15) {
                    params.onNoAccurateLocation.invoke()
                }
                newOrigin = accurateLocation
            } else
                newOrigin = inaccurateOrigin
        }
        params.onProgress(null)
        if (newOrigin == null)
            // With no origin, the query becomes an Enter transition to the destination.
            return makeTransitionQuery(params.query, null)
        val floors = getFloorsAt(
            params.query.navMapId,
            newOrigin
        )
        // getFloorsAt always appends OutsideFloor, so a single entry means no building matched or
        // the matching building has no floors. In that case no question is asked.
        val singleFloor = floors.singleOrNull()
        if (singleFloor != null)
            return makeTransitionQuery(
                params.query,
                newOrigin?.let { it.location.toLabeledLocation(myLocationLabel, singleFloor) }
            )
        // More than one floor fits the location, so the user picks one.
        val origin = suspendCancellableCoroutine<Floor> {
            // Suspends until select is called. The default onProgress answers OutsideFloor at
            // once, while a caller that never selects leaves the request waiting until it is
            // cancelled.
            params.onProgress(
                ComputeQueryProgress.SelectingFloor(
                    floors
                ) { floor ->
                    it.resume(floor)
                })
        }
        return makeTransitionQuery(
            params.query,
            newOrigin?.let { it.location.toLabeledLocation(myLocationLabel, origin) }
        )
    }

    override suspend fun getMapId(destination: DesirePlace): MapId? {
        return destination.visitSuspend(
            ifGate = { it.mapId },
            ifLocation = { dataRepo.getMapIdOfLocation(it.location) },
            ifPlaceId = { dataRepo.getMapIdOf(it) },
        )
    }

    /**
     * Uses the given origin directly, with no location lookup and no progress reports.
     */
    override suspend fun askRoute(query: DestinationQuery, origin: PlaceReference): Route? {
        return dataRepo.askRoute(makeTransitionQuery(query, origin))
    }

    /**
     * Returns the floors of the first building near enough to the location, plus OutsideFloor;
     * with no match, only OutsideFloor.
     */
    override suspend fun getFloorsAt(mapId: MapId, location: AccuracyLocation): List<Floor> {
        return dataRepo.getBuildings(mapId).firstOrNull {
            it.bounds.shouldSuggestFloors(location)
        }?.floors.orEmpty() + OutsideFloor
    }

    /**
     * Accuracy is capped at 50 m: with 100 m accuracy, a building 40 m away suggests floors but
     * one 60 m away does not.
     */
    private fun GeoArea.shouldSuggestFloors(inaccurateUserLocation: AccuracyLocation): Boolean {
        return metersFrom(inaccurateUserLocation.location) <= inaccurateUserLocation.accuracy.coerceAtMost(50.0)
    }

    /**
     * Uses the full accuracy radius with no cap.
     */
    private fun GeoArea.mayContain(inaccurateUserLocation: AccuracyLocation): Boolean {
        return metersFrom(inaccurateUserLocation.location) <= inaccurateUserLocation.accuracy
    }

}

// Debug hook for transition query computation; does nothing in this build.
private fun debugComputeTransitionNavQuery(text: () -> String) {
}
