/*
 * Keeps the screen on exactly while the navigation state reports itself active.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.navigation.machine.NavState

object RoutesVM2KeepScreenOn : Function1<NavState, Boolean> {
    override fun invoke(it:NavState): Boolean = it.isActive
}
