/*
 * Suspending block that RoutesVM2AddHistoryHandler passes to launch; it gets the HistoryRepository
 * through inject and adds the deceased it was built with.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.services.favorites.HistoryRepository

import kotlinx.coroutines.CoroutineScope

class RoutesVM2AddHistoryTask(
    private val deceased: Deceased
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The repository is looked up each time the task runs, not when the task is built.
        inject(HistoryRepository).addHistory(deceased)
    }
}
