/*
 * Turns one DetailedRoute into the state and commands of RoutesRouteUI. The destination, UI route,
 * optional share command and navigate command type are all fixed once in the constructor.
 * navigate() either hands control back to the owner through Callbacks.startNavigation or, for
 * routes from a gate, emits an external routing on onOpenExternalNavigationExplanation.
 * openExternalNavigation() opens that routing through ScreensService and then arms the
 * cemetery-entry geofence, if the geofence service could be injected.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.data.CircularGeoArea
import il.co.jaldaza.cemeterynavigation.data.GeoArea
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DetailedRoute
import il.co.jaldaza.cemeterynavigation.services.geofence.CemeteryGeofenceService
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.cemeterynavigation.services.routing.ExternalNavigationAppRouting
import il.co.jaldaza.cemeterynavigation.services.routing.Routing
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesRouteUI.NavigationCommandType
import il.co.jaldaza.kmp.reactive.Subject

class RoutesRouteVM(
    detailedRouteValue: DetailedRoute,
    private val screensService: ScreensService,
    private val callbacks: Callbacks,
    val mapArea: GeoArea?,
) : RoutesRouteUI {
    private val detailedRoute = detailedRouteValue
    val destinationQuery = detailedRouteValue.destinationQuery
    override val destination = RoutesUI.Destination.Concrete(detailedRouteValue.destination)
    override val route: RoutesUI.UIRoute = detailedRouteValue.route.toUIRoute()
    /**
     * Built once at construction and may be null, in which case no share command is exposed.
     */
    override val destinationShare: RoutesUI.ShareCommand? = screensService.shareCommand(destination)
    /**
     * A route that starts from a gate gets ToGate, so navigate() leads to external navigation
     * instead of the in-app one.
     */
    override val navigateCommandType: NavigationCommandType =
        if (detailedRouteValue.isFromGate) NavigationCommandType.ToGate else NavigationCommandType.ToDestination
    override val onOpenExternalNavigationExplanation = Subject<Routing>()
    private val reports: Reports = inject(Reports)

    // The geofence service is optional; without it no geofence is set.
    private val geofenceService: CemeteryGeofenceService? =
        runCatching { inject(CemeteryGeofenceService) }.getOrNull()

    override fun navigate() {
        when (navigateCommandType) {
            NavigationCommandType.ToDestination -> callbacks.startNavigation()

            // No in-app navigation starts here; subscribers only receive the routing, and the
            // geofence is armed only in openExternalNavigation.
            NavigationCommandType.ToGate ->
                onOpenExternalNavigationExplanation(externalNavigationRouting())
        }
    }

    fun selectRoute(route: DetailedRoute) {
        callbacks.selectRoute(route)
    }

    override fun openDestination() {
        screensService.openDestination(destination)
    }

    override fun openExternalNavigation() {
        screensService.openRouting(externalNavigationRouting())
        // Runs after the external app is asked to open, and only on this path.
        setGeofence()
    }

    // Watches for arrival at the circle of the cemetery map area, or within 100 m of the destination without one.
    private fun setGeofence() {
        // Without a map area the 100 m radius is centred on the destination; the destination query
        // is passed along with it.
        val location = detailedRoute.destination.location
        val destinationQuery = detailedRoute.destinationQuery
        geofenceService?.setEnterCemeteryGeofence(mapArea?.circle ?: CircularGeoArea(location, 100.0), destinationQuery)
    }

    /**
     * Creates a new routing on each call, aimed at the route's origin rather than its destination.
     */
    private fun externalNavigationRouting() =
        ExternalNavigationAppRouting(detailedRoute.origin)

    interface Callbacks {
        fun selectRoute(route: DetailedRoute)
        fun startNavigation()
    }
}
