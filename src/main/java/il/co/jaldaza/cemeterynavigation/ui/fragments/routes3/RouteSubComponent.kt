/*
 * Binds a route sub-screen by moving the shared map into this layout's container and filling the
 * sheets component from a RoutesRouteUI with a navigation action, destination, share action and
 * route. Back presses go to the sheets component, and the companion builds instances from
 * component_sub_route.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesRouteUI
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

class RouteSubComponent(private val componentView: View) : BackSupport {

    /**
     * Both views are looked up once, at construction, so the inflated view must already contain
     * these ids.
     */
    private val mapContainer = componentView.findViewById<FrameLayout>(R.id.routeScreen_mapContainer)
    private val sheetsComponent = componentView.findViewById<RoutesSheetsView>(R.id.routeScreen_sheetsRoot).component

    fun bind(ss: SubScreenContext, vm: RoutesRouteUI) {
        ss.moveMapInto(mapContainer)

        sheetsComponent.setMarginBottomOnHeightChange(mapContainer)

        // The when lists both command types with no else, so a new type needs its label added
        // here.
        val actionNameRes = when (vm.navigateCommandType) {
            RoutesRouteUI.NavigationCommandType.ToDestination -> R.string.navigate_to_destination
            RoutesRouteUI.NavigationCommandType.ToGate -> R.string.navigate_to_gate
        }

        sheetsComponent.setNavigationAction(
                actionNameRes,
                R.drawable.ic_navigate_24dp
        ) {
            vm.navigate()
        }

        sheetsComponent.setDestination(vm.destination)

        sheetsComponent.setShareAction(vm.destinationShare)

        sheetsComponent.setRoute(ss, vm.route.route, 3)
    }

    /**
     * The result comes straight from the sheets component.
     */
    override fun onBack(): Boolean {
        return sheetsComponent.onBack()
    }

    companion object : ViewComponentCreator<RouteSubComponent> by layoutComponentCreator(R.layout.component_sub_route, ::RouteSubComponent)
}
