/*
 * Defines the contract for arming a geofence on a circular area and observing the query that is
 * tied to it when the device enters; the companion serves as the lookup key.
 */
package il.co.jaldaza.cemeterynavigation.services.geofence

import il.co.jaldaza.cemeterynavigation.data.CircularGeoArea
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.navigation.data.DestinationQuery

interface CemeteryGeofenceService {
    companion object : ServiceLocator.Key<CemeteryGeofenceService>

    val onEnterCemeteryGeofence: Observable<DestinationQuery>

    fun setEnterCemeteryGeofence(mapArea: CircularGeoArea, query: DestinationQuery)
}
