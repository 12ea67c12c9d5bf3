/*
 * Declares the suspending task API: list a user's task summaries or statuses, fetch one task with
 * its assignee or status lists, apply an action to a task, and upload image bytes.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator

interface TasksRepo {
    suspend fun getTasks(userId: UserId, filter: TaskFilter?): List<TaskSummary>
    suspend fun getTasksLastId(userId: UserId, filter: TaskFilter?, lastTask: TaskId?): List<TaskSummary>
    suspend fun getStatusList(userId: UserId): List<TaskStatus>

    suspend fun getTask(taskId: TaskId): Task?
    suspend fun getAssigneeListOf(listId: AssigneeListId): List<EmployeeSummary>
    suspend fun getStatusList(listId: StatusListId): List<TaskStatus>

    suspend fun updateTask(taskId: TaskId, action: TaskAction)

    /**
     * The progress callback is optional and takes an Int; the upload returns a String.
     */
    suspend fun uploadImage(bytes: ByteArray, taskId: TaskId?, onFileProgress: ((Int) -> Unit)? = null): String

    /**
     * The companion object is the key ServiceLocator uses to find this repository.
     */
    companion object : ServiceLocator.Key<TasksRepo>
}
