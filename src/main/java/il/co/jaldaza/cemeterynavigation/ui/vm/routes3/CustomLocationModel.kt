/*
 * Lets the map screen set a location chosen by the user through the location service's optional
 * custom-location support.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.data.SignalLocation
import il.co.jaldaza.cemeterynavigation.services.location.LocationService
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.ConstLiveData
import il.co.jaldaza.navigation.data.LatLng

internal class CustomLocationModel {
    private val locationService: LocationService = inject(LocationService)

    /**
     * Read once at construction: true only if the service then had custom-location support.
     */
    val customLocationAvailable: LiveData<Boolean> =
        ConstLiveData(locationService.customLocationSupport != null)

    fun setCustomLocation(location: LatLng) =
        setCustomLocation(location.lat, location.lng)

    /**
     * Does nothing when the service has no custom-location support; otherwise it wraps the
     * coordinates in a SignalLocation.
     */
    fun setCustomLocation(lat: Double, lng: Double) {
        locationService.customLocationSupport?.setCustomLocation(
            SignalLocation(
                lat = lat, lng = lng
            )
        )
    }
}
