/*
 * Groups the map screen's models in one view model. The map model launches its work in this view
 * model's coroutine scope, and the user marker reads the bounds that the map model publishes.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.statuses.parkingStatus.ParkingLocationStatus
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.navigation.data.NavLocation

internal class JaldazaMapboxViewModel : BaseViewModel() {
    val mapbox = MapboxModel(this)
    val userMarker = UserMarkerModel(mapbox.mapBounds)
    val parkingLocation: LiveData<NavLocation?> =
        inject(ParkingLocationStatus).parkingMemoryLive.map { it?.location }
    val customLocation = CustomLocationModel()
}
