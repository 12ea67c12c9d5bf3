/*
 * Opens navigation to the gate of the user's current map and exposes whether that is possible.
 * Each navigate call refreshes a job on the app scope, which waits up to 200 ms for a map id
 * before routing.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands

import il.co.jaldaza.cemeterynavigation.appCoroutineScope
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Refreshable
import il.co.jaldaza.kmp.reactive.awaitValue
import il.co.jaldaza.kmp.reactive.manualRetryable
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.navigation.data.DesirePlace
import il.co.jaldaza.navigation.data.GateRef
import il.co.jaldaza.navigation.data.MapId
import kotlinx.coroutines.withTimeoutOrNull

class NavigateToExitModel(
    mapOfUserLive: LiveData<MapId?>,
    router: NavCommandsRouter,
) {

    private val navigateToExitRefreshable: Refreshable<Unit> = appCoroutineScope.manualRetryable {
        // Wait briefly for the user's map to become known
        val mapId = withTimeoutOrNull(200) {
            mapOfUserLive.awaitValue { it != null }
        }
        // withTimeoutOrNull yields null once the 200 ms pass, so when no map is known the request
        // is dropped without opening anything.
        if(mapId!=null){
            router.open(NavCommandsTarget.OpenNavigationQuery(GateRef(mapId) as DesirePlace))
        }
    }

    val isEnable: LiveData<Boolean> = mapOfUserLive.map { it!=null }

    fun navigate() {
        navigateToExitRefreshable.refresh()
    }

}
