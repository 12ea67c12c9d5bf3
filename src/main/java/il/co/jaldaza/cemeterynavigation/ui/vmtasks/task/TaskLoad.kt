/*
 * Bundles one load of a task screen: a nullable task wrapped as Exists or NotExists, plus the
 * status and assignee lists passed through unchanged, either of which may be null.
 */
package il.co.jaldaza.cemeterynavigation.ui.vmtasks.task

import il.co.jaldaza.cemeterynavigation.services.tasksRepo.EmployeeSummary
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.Task
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskStatus

class TaskLoad(
    task: Task?,
    capturedStatusList: List<TaskStatus>?,
    capturedAssigneeList: List<EmployeeSummary>?
) {
    val taskResult = when {
        task != null -> TaskVM.TaskResult.Exists(task)
        else -> TaskVM.TaskResult.NotExists
    }
    val statusList = capturedStatusList
    val assigneeList = capturedAssigneeList
}
