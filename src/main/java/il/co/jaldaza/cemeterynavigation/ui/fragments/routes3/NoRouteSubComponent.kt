/*
 * Binds the screen shown when there is no route. bind moves the map into this screen's container,
 * shows either the concrete destination or the any-gate variant, and connects the share and
 * navigate buttons to the view model. bind can run again for new state, and each run replaces the
 * click listeners.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.isVisibleOrGone
import il.co.jaldaza.cemeterynavigation.ui.views.DestinationComponentView
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesNoRouteUI
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesUI
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

class NoRouteSubComponent(
    private val componentView: View
) {
    private val mapContainer = componentView.findViewById<FrameLayout>(R.id.noRouteScreen_mapContainer)
    private val destinationView = componentView.findViewById<DestinationComponentView>(R.id.noRouteScreen_destination)
    private val destinationComponent = destinationView.component
    private val navigateButton = componentView
        .findViewById<Button>(R.id.noRouteScreen__navigateButton)
    private val shareButton = componentView
        .findViewById<Button>(R.id.noRouteScreen_shareButton)

    fun bind(ss: SubScreenContext, vm: RoutesNoRouteUI) {
        ss.moveMapInto(mapContainer)
        when (val it = vm.destination) {
            null -> Unit
            is RoutesUI.Destination.Concrete -> {
                destinationComponent.show(it.place)
                // For a concrete place, the share button is hidden when the view model offers
                // nothing to share. For example, a null destinationShare gives a gone button whose
                // listener does nothing.
                shareButton.isVisibleOrGone = vm.destinationShare != null
                shareButton.setOnClickListener { vm.destinationShare?.share() }
            }
            is RoutesUI.Destination.AnyGate -> {
                // The gate variant clears the share listener, so tapping share does nothing.
                destinationComponent.showGate()
                shareButton.setOnClickListener(null)
            }
        }
        // A null destination leaves the component untouched in the when above, and this line hides
        // the whole destination view.
        destinationView.isVisibleOrGone = vm.destination != null
        navigateButton.setOnClickListener { vm.loadRoute() }
    }

    companion object : ViewComponentCreator<NoRouteSubComponent> by layoutComponentCreator(
        R.layout.component_sub_noroute,
        ::NoRouteSubComponent
    )
}
