/*
 * Route to a single task, identified by its TaskId.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRouting

import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskId

data class TaskRouting(val taskId: TaskId) : ActualTasksModuleRouting()
