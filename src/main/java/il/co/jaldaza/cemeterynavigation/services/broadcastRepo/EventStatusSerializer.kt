/*
 * Converts EventStatus using apiName; input goes through ofApiName, which throws on unknown names.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

internal class EventStatusSerializer : StringSerializer<EventStatus>(
    serialName = "EventStatus",
    idToString = EventStatus::apiName,
    stringToId = EventStatus.Companion::ofApiName,
)
