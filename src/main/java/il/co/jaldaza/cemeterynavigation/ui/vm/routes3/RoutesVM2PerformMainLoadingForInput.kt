package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.services.routes.ComputeQueryProgressInfo
import il.co.jaldaza.navigation.data.DestinationQuery

/**
 * Switches the screen to the loading state for the given query.
 */
class RoutesVM2PerformMainLoadingForInput(private val vm: RoutesVM2) : Function2<ComputeQueryProgressInfo?, DestinationQuery, Unit> {
    /**
     * Replaces the current sub screen; info may be null when no progress is known yet.
     */
    override fun invoke(info:ComputeQueryProgressInfo?, destinationQuery:DestinationQuery) {
        vm.setSubVM(RoutesLoadingVM(info, destinationQuery))
    }
}
