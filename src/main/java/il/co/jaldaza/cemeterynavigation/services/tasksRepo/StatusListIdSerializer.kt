/*
 * Encodes StatusListId as its stringValue through IdSerializer and rebuilds it from a string.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

internal class StatusListIdSerializer : IdSerializer<StatusListId>(
    name = "StatusListId",
    getString = StatusListId::stringValue,
    fromString = ::StatusListId,
)
