/*
 * Exposes the remembered parking spot both as a current value and as observable live data, under a
 * service locator key.
 */
package il.co.jaldaza.cemeterynavigation.services.statuses.parkingStatus

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.kmp.reactive.LiveData

interface ParkingLocationStatus {
    val parkingMemory: ParkingMemory?
    val parkingMemoryLive: LiveData<ParkingMemory?>

    companion object: ServiceLocator.Key<ParkingLocationStatus>
}
