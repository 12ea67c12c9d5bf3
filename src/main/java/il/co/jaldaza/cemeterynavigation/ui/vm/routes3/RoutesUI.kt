/*
 * Declares the contract between the routes screen and its view model. State is read through
 * LiveData, one-off events through Observable, and user actions through plain methods. The nested
 * types carry what the screen shows: the destination with its optional actions, the serializable
 * input for load, and a route reduced to path, distance, duration and default floor.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.data.PlaceUnion
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DetailedRoute
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.navigation.data.DesirePlace
import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.data.TravelMode
import il.co.jaldaza.navigation.viewing.AttachMode
import java.io.Serializable

interface RoutesUI {
    val mapUI: RoutesMapUI
    val destination: LiveData<UIDestination?>
    val interactionPanel: LiveData<RoutesInteractionPanel?>
    val keepScreenOn: LiveData<Boolean>
    val attachModeLive: LiveData<AttachMode>
    val debugAlwaysAttachLive: LiveData<Boolean>
    val controlMusicStreamVolume: LiveData<Boolean>
    val onNoPreciseLocation: Observable<*>
    val onNoRouteFound: Observable<*>
    val onShowAlternativeRoutesDialog: Observable<DestinationQuery>
    val onSuggestNavigationToExitAfterParkingArrival: Observable<Unit>
    val subUI: LiveData<SubUI>
    fun setDebugAlwaysAttach(value: Boolean)
    fun showAlternativeRoutesDialog()
    fun setScreenVisible(visible: Boolean)
    fun selectRoute(route: DetailedRoute)
    fun navigateToExitAfterParkingArrival()

    data class UIDestination(
        val destination: Destination,
        val openAction: (() -> Unit)?,
        val shareAction: (() -> Unit)?,
    )

    sealed class Destination {
        // The constructor is internal, so only code in the same module can wrap a PlaceUnion as a
        // destination.
        data class Concrete internal constructor(val place: PlaceUnion) : Destination()
        // Carries a defaulted Unit because a data class needs at least one constructor parameter,
        // so all instances are equal.
        data class AnyGate(val unit: Unit = Unit) : Destination()
    }

    interface ShareCommand {
        fun share()
    }

    /**
     * Implements java.io.Serializable so the input can be passed wherever Java serialization is
     * used.
     */
    sealed class MainInput : Serializable {
        data class QueryMissingMap(
            val destination: DesirePlace,
            val travelMode: TravelMode,
            val justContinue: Boolean = false,
        ) : MainInput()
    }

    fun load(input: MainInput)

    data class UIRoute(
        val path: List<NavLocation>,
        val distanceMeters: Int,
        val durationMinutes: Int,
        val route: Route,
    ) {
        // The first non-null floor among the route's edges, found lazily and computed once. Edges
        // with floors null, 2, 3 give 2, and a route with no floors gives null.
        val defaultFloor: Int? = route.edges.asSequence().mapNotNull { it.floor }.firstOrNull()
    }

    interface SubUI
}
