/*
 * Tells whether a user's task filter uses one of the predefined filters or a custom set of status
 * ids.
 */
package il.co.jaldaza.cemeterynavigation.ui.vmtasks.tasks

import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskStatusId

internal sealed class UserFilterStatusIds {

    data class Predefined(
        val predefinedFilter: TasksVM.PredefinedFilter,
    ) : UserFilterStatusIds()

    data class Custom(
        val statusIds: Set<TaskStatusId>,
    ) : UserFilterStatusIds()

}
