/*
 * Gives StringSerializer EventId's idString for output and its constructor for input.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

internal class EventIdSerializer : StringSerializer<EventId>(
    serialName = "EventId",
    idToString = EventId::idString,
    stringToId = ::EventId,
)
