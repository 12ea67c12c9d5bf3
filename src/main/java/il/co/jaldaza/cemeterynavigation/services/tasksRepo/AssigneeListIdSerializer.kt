/*
 * Encodes AssigneeListId as its stringValue through IdSerializer and rebuilds it from a string.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

internal class AssigneeListIdSerializer : IdSerializer<AssigneeListId>(
    name = "AssigneeListId",
    getString = AssigneeListId::stringValue,
    fromString = ::AssigneeListId,
)
