/*
 * Saves a deceased to history without making the caller wait, by launching the save as a coroutine
 * in the view model's scope.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.data.Deceased

import kotlinx.coroutines.launch

class RoutesVM2AddHistoryHandler(
    private val vm: RoutesVM2
) : (Deceased) -> Unit {
    override fun invoke(deceased: Deceased) {
        vm.launch(block = RoutesVM2AddHistoryTask(deceased))
    }
}
