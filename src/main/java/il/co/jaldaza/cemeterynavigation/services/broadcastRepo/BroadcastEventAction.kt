/*
 * Three actions, each with a lowercase wire name kept apart from its enum name.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

/**
 * What a transmitter asks of its event; apiName is the wire form sent as "action".
 */
enum class BroadcastEventAction(val apiName: String) {
    Start("start"),
    Close("close"),
    Delete("delete"),
}
