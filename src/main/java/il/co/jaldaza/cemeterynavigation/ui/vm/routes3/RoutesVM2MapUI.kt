/*
 * Derives the map's reactive view state from the view model: the map to show, the route and
 * destination to draw, the user marker and the viewing mode. Route, destination and viewing mode
 * switch on the current sub-UI, so they re-subscribe whenever a different sub-view model becomes
 * active. User location, pseudo-bearing and the navigation building id all feed the navigation
 * state through one shared NavigationProgressViewing instance.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesUI.SubUI
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesUI.UIRoute
import il.co.jaldaza.kmp.reactive.ConstLiveData
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.reactive.switchMap
import il.co.jaldaza.navigation.data.BuildingDirection
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.viewing.NavigationProgressViewing

class RoutesVM2MapUI(private val vm: RoutesVM2) : RoutesMapUI {


    /**
     * Null when there is no destination query, otherwise that query's map id.
     */
    override val mapId: LiveData<MapId?> = vm.destinationQuery.map { it?.navMapId }

    /**
     * A route sub-UI yields its fixed route and a navigation sub-UI its live route. Any other
     * sub-UI gives null.
     */
    override val route: LiveData<UIRoute?> = vm.subUI.switchMap<SubUI, UIRoute?>{
        when (it) {
            is RoutesRouteVM -> ConstLiveData(it.route)
            is RoutesNavigationVM -> it.routeLive
            else -> ConstLiveData(null)
        }
    }

    /**
     * Matches the UI interfaces here, not the VM classes. A no-route sub-UI may have no
     * destination at all, so its location can be null.
     */
    override val destination: LiveData<NavLocation?> = vm.subUI.switchMap<SubUI,NavLocation?> {
        when (it) {
            is RoutesRouteUI -> ConstLiveData(it.destination.locationOrNull())
            is RoutesNoRouteUI -> ConstLiveData(it.destination?.locationOrNull())
            is RoutesNavigationVM -> it.destinationLive.map { it?.locationOrNull() }
            else -> ConstLiveData(null)
        }
    }

    /**
     * Updated from three separate streams. userLocation also reads navigationFloor right after its
     * own update, so the floor reflects the state just passed in.
     */
    private val navViewing = NavigationProgressViewing()

    // Outside navigation the map tracks the user itself; inside a building the marker is hidden.
    override val userLocation: LiveData<UIUserLocation?> = combine(
        vm.navService.stateLive,vm.attachModeLive
    ){ navState,attachMode->
        if (navState.activeState == null)
            UIUserLocation.Auto
        else if (navState.isBuilding)
            UIUserLocation.Hidden
        else {
            // The viewing may be null; the marker position then falls back to the active state's
            // raw user location.
            val viewing = navViewing.update(navState, attachMode)
            UIUserLocation.Manual(
                viewing?.viewingPosition ?: navState.activeState!!.userLocation,
                navState.activeState!!.userLocation, // to draw the actual position, regardless of viewing
                navViewing.navigationFloor
            )
        }
    }

    /**
     * Gives null when there is no viewing or its pseudo-bearing is NaN, so consumers never see
     * NaN. For example, NaN becomes null and 90.0 stays 90.0.
     */
    override val userPseudoBearing: LiveData<Double?> = combine(
    vm.attachModeLive,vm.navService.stateLive
    ){ attachMode,navState->
        navViewing.update(navState, attachMode)?.pseudoBearingOrNan?.takeIf { !it.isNaN() }
    }

    /**
     * Update is called with the state alone here. The id is present only when the viewing
     * direction is a BuildingDirection, otherwise null.
     */
    private val navigationBuildingIdLive = vm.navService.stateLive.map {
        (navViewing.update(it)?.direction as? BuildingDirection)?.buildingId
    }

    override val viewingMode: LiveData<RoutesMapUI.ViewingMode?> = vm.subUI.switchMap {subUI->
        when (subUI) {
            is RoutesNoRouteUI -> ConstLiveData(RoutesMapUI.ViewingMode.NoRoute)
            is RoutesRouteUI -> ConstLiveData(RoutesMapUI.ViewingMode.Route)
            is RoutesNavigationUI -> navigationBuildingIdLive.map{
                // A non-null building id selects NavigationBuilding carrying that id. A null id
                // selects plain Navigation.
                if (it == null) RoutesMapUI.ViewingMode.Navigation else RoutesMapUI.ViewingMode.NavigationBuilding(it)
            }
            else -> ConstLiveData(null)
        }
    }
}
