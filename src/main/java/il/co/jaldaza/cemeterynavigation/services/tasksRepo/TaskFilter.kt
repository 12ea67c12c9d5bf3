/*
 * Pairs an optional set of status ids with an optional TasksVM sort option.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

import il.co.jaldaza.cemeterynavigation.ui.vmtasks.tasks.TasksVM

data class TaskFilter(
    val statusIds: Set<TaskStatusId>?,
    val sortBy: TasksVM.SortByOption?,
) {
}
