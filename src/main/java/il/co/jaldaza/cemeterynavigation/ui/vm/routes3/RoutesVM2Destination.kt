/*
 * Builds a function that turns the current sub-UI into a live destination for display. Route and
 * no-route sub-UIs give a constant built once from their destination. A navigation sub-UI maps its
 * live destination, so the display follows changes. Any other sub-UI gives a constant null.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.kmp.reactive.ConstLiveData
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.map

internal fun RoutesVM2Destination(vm:RoutesVM2): (RoutesUI.SubUI)->LiveData<RoutesUI.UIDestination?> = { subUI ->
    when (subUI) {
        is RoutesRouteVM -> ConstLiveData(destinationUI(vm.screensService, subUI.destination))
        is RoutesNoRouteVM -> ConstLiveData(destinationUI(vm.screensService, subUI.destination))
        is RoutesNavigationVM -> subUI.destinationLive.map { destination0 ->
            destination0?.let{
                // A null live destination stays null and is not passed to destinationUI.
                destinationUI(vm.screensService, it)
            }
        }
        else -> ConstLiveData<RoutesUI.UIDestination?>(null)
    }
}
