/*
 * Runtime exception carrying only a message, visible within this module.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent

internal class BroadcastStreamException(message: String) : RuntimeException(message)
