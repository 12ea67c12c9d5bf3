/*
 * Plugs TaskId's string accessor and constructor into IdSerializer under the name TaskId.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

@Suppress("unused")
internal class TaskIdSerializer: IdSerializer<TaskId>(
    name = "TaskId",
    getString = TaskId::stringValue,
    fromString = ::TaskId,
)
