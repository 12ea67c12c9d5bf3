/*
 * Converts a labeled location straight to a place union and wraps it as a concrete destination,
 * with no repository lookup.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.data.toPlaceUnion
import il.co.jaldaza.navigation.data.LabeledLocation

class RoutesVM2LocationDestination : suspend (LabeledLocation) -> RoutesUI.Destination {
    override suspend fun invoke(location: LabeledLocation) =
        RoutesUI.Destination.Concrete(place = location.toPlaceUnion())
}
