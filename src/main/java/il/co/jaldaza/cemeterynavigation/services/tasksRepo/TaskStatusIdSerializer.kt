/*
 * Configures IdSerializer for TaskStatusId with a name, the stringValue getter and the
 * constructor.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

internal class TaskStatusIdSerializer : IdSerializer<TaskStatusId>(
    "TaskStatusId",
    TaskStatusId::stringValue,
    ::TaskStatusId,
)
