package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.kmp.reactive.Observable

interface RoutesRouteUI : RoutesUI.SubUI {

    val destination: RoutesUI.Destination
    /**
     * Null when the destination has nothing to share (only a deceased is shared).
     */
    val destinationShare: RoutesUI.ShareCommand?

    val navigateCommandType: NavigationCommandType

    val route: RoutesUI.UIRoute
    val onOpenExternalNavigationExplanation: Observable<*>

    enum class NavigationCommandType {
        ToDestination, ToGate
    }


    fun navigate()

    fun openExternalNavigation()

    fun openDestination()
}
