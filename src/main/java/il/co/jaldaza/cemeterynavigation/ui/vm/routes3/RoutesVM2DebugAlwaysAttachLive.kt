/*
 * Maps an attach mode to true only when it is Radius, as a reusable function object.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.navigation.viewing.AttachMode

object RoutesVM2DebugAlwaysAttachLive : Function1<AttachMode, Boolean> {
    override fun invoke(it:AttachMode): Boolean = it == AttachMode.Radius
}
