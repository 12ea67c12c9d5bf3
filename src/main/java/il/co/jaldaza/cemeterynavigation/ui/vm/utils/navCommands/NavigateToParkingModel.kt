/*
 * Routes the user back to a remembered parking location, enabled only while a parking memory
 * exists and the user is in the map.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.statuses.parkingStatus.ParkingLocationStatus
import il.co.jaldaza.kmp.reactive.ConstLiveData
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.switchMap

class NavigateToParkingModel(
    private val userInMap: LiveData<Boolean>,
    private val router: NavCommandsRouter,
) {
    private val parkingLocationStatus: ParkingLocationStatus = inject(ParkingLocationStatus)
    /**
     * With no memory the flag is a constant false; otherwise it follows userInMap.
     */
    val isEnable: LiveData<Boolean> = parkingLocationStatus.parkingMemoryLive.switchMap {
        if (it == null) ConstLiveData(false) else userInMap
    }

    /**
     * Reads the memory at call time and does nothing if none is stored.
     */
    fun navigate() {
        parkingLocationStatus.parkingMemory?.let { memory ->
            router.open(NavCommandsTarget.OpenNavigationQuery(memory.labeledLocation))
        }
    }

}
