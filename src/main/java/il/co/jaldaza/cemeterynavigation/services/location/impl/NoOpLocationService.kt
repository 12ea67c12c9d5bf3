/*
 * Provides a static location service. Location stays at the given point, or 0,0 when none is
 * passed. Bearing stays at 0.0, and the permission request does nothing.
 */
package il.co.jaldaza.cemeterynavigation.services.location.impl

import il.co.jaldaza.cemeterynavigation.data.GeoArea
import il.co.jaldaza.cemeterynavigation.data.SignalLocation
import il.co.jaldaza.cemeterynavigation.services.location.LocationService
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.map

open class NoOpLocationService(location: SignalLocation? = null) : LocationService {
    override val location: LiveData<SignalLocation?> = MutableLiveData(
        location ?: SignalLocation(0.0, 0.0)
    )
    override val userBearing: LiveData<Double> = MutableLiveData(0.0)

    override suspend fun requestLocationPermissionsOrThrow() {
        // ignore
    }

    /**
     * Returns the key of the first area containing the point, in map iteration order, so the order
     * decides between overlapping areas. A point inside no area yields defaultValue, and a null
     * location yields null.
     */
    override fun <T> userInAreaInaccurate(defaultValue: T, geoAreas: Map<out T, GeoArea>): LiveData<T?> =
        location.map {
            if (it == null) {
                null
            } else {
                geoAreas.entries.firstOrNull { (_, area) ->
                    area.contains(it.location)
                }?.key ?: defaultValue
            }
        }
}
