/*
 * Holds a waiting message's text and an active flag, which is off by default.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent

data class BroadcastListitemWaitingMsg(
    val message: String,
    val isActive: Boolean = false,
)
