package il.co.jaldaza.cemeterynavigation.services.tasksRepo

/**
 * A null statusIds or sortBy stands for no filter or no sort order.
 * sortBy is a TasksVM.SortByOption; it is typed Enum here while ui/ is outside the build.
 */
data class TaskFilter(
    val statusIds: Set<TaskStatusId>?,
    val sortBy: Enum<*>?,
) {
}
