/*
 * Contract for the screen without a route, exposing the destination and its actions.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

interface RoutesNoRouteUI : RoutesUI.SubUI {
    val destination: RoutesUI.Destination
    val destinationShare: RoutesUI.ShareCommand?

    fun loadRoute()

    fun openDestination()
}
