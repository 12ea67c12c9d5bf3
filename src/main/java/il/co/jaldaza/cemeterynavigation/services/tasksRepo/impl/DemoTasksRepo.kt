/*
 * Implements the task repository entirely in memory, holding two fixed tasks and two statuses and
 * suspending with delays before answering. Reads (single task, filtered summaries, assignees,
 * statuses) look up the shared tasks array and status map. Updates go through updateTask, which
 * picks a change per action type and hands it to editTask, which swaps the edited copy into the
 * same array. Later reads therefore see earlier updates, for the lifetime of this instance.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo.impl

import il.co.jaldaza.cemeterynavigation.services.dataRepo.NoSuchEntityException
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.AssigneeListId
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.EmployeeSummary
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.StatusListId
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.Task
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskAction
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskFilter
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskId
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskLocationAction
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskPhotoAction
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskPlace
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskStatus
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskStatusId
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskSummary
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TasksRepo
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.UserId
import il.co.jaldaza.kmp.time.LocalDate
import il.co.jaldaza.navigation.data.LabeledLocation
import il.co.jaldaza.navigation.data.NavLocation

import kotlinx.coroutines.delay

class DemoTasksRepo : TasksRepo {
    /**
     * Keyed by status id; associateBy keeps insertion order, so values.first() below is the status
     * with id "2", the one flagged as openFilter.
     */
    private val statusesMap = listOf(
        TaskStatus(
            id = TaskStatusId(stringValue = "2"),
            name = "בהמתנה",
            openFilter = true,
        ),
        TaskStatus(
            id = TaskStatusId(stringValue = "3"),
            name = "בוצע"
        ),
    ).associateBy { it.id }

    /**
     * An Array rather than a List so editTask can replace elements by index; each Task is replaced
     * by a modified copy, not mutated.
     */
    private val tasks: Array<Task> = arrayOf(
        Task(
            id = TaskId("1"),
            title = "לשים פרח",
            description = "נא לשים פרח במקום המיועד",
            dueDate = LocalDate.of(2054, 3, 12),
            place = TaskPlace(
                description = "בכניסה למשרד (גוש 1, חלקה 5)",
                placeReference = LabeledLocation(NavLocation(0.0, 0.0), null, null)
            ),
            comment = "<comment>",
            locationAction = TaskLocationAction(null, false, true),
            photoAction = TaskPhotoAction(null, false, false),
            status = statusesMap.values.first(),
            statusListId = StatusListId(""),
            assignee = EmployeeSummary(UserId("1"), "user"),
            assigneeListId = AssigneeListId("assignee_list_id"),
        ),
        Task(
            id = TaskId("2"),
            title = "לשים נר",
            description = "נא לשים נר ליד קבר 33",
            dueDate = LocalDate.of(2054, 4, 5),
            place = TaskPlace(
                description = "מחוץ למשרד (גוש 1, חלקה 4)",
                placeReference = LabeledLocation(NavLocation(0.0, 0.0), null, null)
            ),
            comment = "<comment>",
            locationAction = TaskLocationAction(null, false, true),
            photoAction = TaskPhotoAction(null, false, false),
            status = statusesMap.values.first(),
            statusListId = StatusListId(""),
            assignee = EmployeeSummary(UserId("1"), "user"),
            assigneeListId = AssigneeListId("assignee_list_id"),
        ))

    override suspend fun getTask(taskId: TaskId): Task {
        delay(500)
        // Linear search by id; an unknown id becomes NoSuchEntityException rather than a null
        // result.
        return tasks.find { it.id == taskId }
            ?: throw NoSuchEntityException("Cannot find task of $taskId")
    }

    override suspend fun getTasks(userId: UserId, filter: TaskFilter?): List<TaskSummary> {
        delay(500)
        return tasks.filter {
            // A null filter or an empty statusIds set keeps every task; otherwise a task passes
            // only if its status id is in the set, so a task with no status is dropped.
            val statusIds = filter?.statusIds ?: setOf()
            statusIds.isEmpty() || it.status?.id in statusIds
        }.map { task ->
            // Splits the parenthesized part of the description into two trimmed parts,
            // e.g. "בכניסה למשרד (גוש 1, חלקה 5)" -> ["גוש 1", "חלקה 5"]
            val placeHierarchy = task.place?.description?.let {
                // The first group is greedy, so the split happens at the last comma inside the
                // parentheses: "(A, B, C)" yields ["A, B", "C"]. A description without a
                // parenthesized comma pair throws, while a null place or description leaves
                // placeHierarchy null.
                val groups = """\((.+),(.+)\)""".toRegex().find(it)
                    ?: throw RuntimeException("Cannot find placeHierarchy in task.place.description")
                // groupValues[0] is the whole match, so dropping it leaves just the two captured
                // parts.
                groups.groupValues.drop(1).map { e -> e.trim() }
            }

            TaskSummary(
                id = task.id,
                title = task.title,
                dueDate = task.dueDate,
                place = task.place,
                status = task.status,
                placeHierarchy = placeHierarchy
            )
        }
    }

    override suspend fun getTasksLastId(
        userId: UserId,
        filter: TaskFilter?,
        lastTask: TaskId?
    ): List<TaskSummary> {
        TODO("Not yet implemented")
    }

    override suspend fun getAssigneeListOf(listId: AssigneeListId): List<EmployeeSummary> {
        delay(500)
        // listId is not consulted; the list is built from the tasks' current assignees,
        // deduplicated by id, so both seed tasks collapse to one entry.
        return tasks.mapNotNull { it.assignee }.distinctBy { it.id }
    }

    override suspend fun getStatusList(userId: UserId): List<TaskStatus> {
        delay(500)
        // The userId argument is ignored; every caller gets both statuses.
        return statusesMap.values.toList()
    }

    override suspend fun getStatusList(listId: StatusListId): List<TaskStatus> {
        delay(500)
        // Same result as the userId overload; listId is not used.
        return statusesMap.values.toList()
    }

    override suspend fun updateTask(taskId: TaskId, action: TaskAction) {
        delay(500)
        // Action types without a branch fall into else and change nothing, though they still wait
        // the delay.
        when (action) {
            is TaskAction.SetComment -> editTask(taskId) {
                it.copy(comment = action.comment)
            }

            is TaskAction.SetLocation -> editTask(taskId) {
                // Requires the task to already have a locationAction; a null one throws before
                // anything is stored.
                it.copy(locationAction = it.locationAction!!.copy(location = action.location))
            }

            is TaskAction.SetPhoto -> editTask(taskId) {
                // The photo branch ignores any data carried by the action and always stores the
                // same fixed URL.
                it.copy(photoAction = it.photoAction!!.copy(photoUrl = "https://upload.wikimedia.org/wikipedia/commons/thumb/7/7d/Cohen_grave.JPG/320px-Cohen_grave.JPG"))
            }

            is TaskAction.SetStatus -> editTask(taskId) {
                // getValue throws NoSuchElementException for a status id not in statusesMap,
                // leaving the task unchanged.
                it.copy(status = statusesMap.getValue(action.statusId))
            }

            is TaskAction.SetAssignee -> editTask(taskId) { task ->
                val allAssignees = getAssigneeListOf(task.assigneeListId)
                // first throws NoSuchElementException when the id is not among the current
                // assignees, so only people already assigned somewhere can be chosen.
                val newAssignee = allAssignees.first { it.id == action.assigneeId }
                task.copy(
                    assignee = newAssignee
                )
            }
            else -> {}
        }
    }

    /**
     * Inline so the lambda passed in may call suspend functions, as the assignee branch does with
     * getAssigneeListOf.
     */
    private inline fun editTask(taskId: TaskId, editAction: (t: Task) -> Task) {
        // indexOfFirst returns -1 for an unknown id, so the read on the next line throws
        // ArrayIndexOutOfBoundsException.
        val taskIndex = tasks.indexOfFirst { it.id == taskId }

        val task = tasks[taskIndex]
        val updatedTask = editAction(task)

        tasks[taskIndex] = updatedTask


    }

    override suspend fun uploadImage(
        bytes: ByteArray,
        taskId: TaskId?,
        onFileProgress: ((Int) -> Unit)?
    ): String {
        // Simulate upload progress
        for (i in 0..9) {
            // Reports byte counts rather than percentages: for 1,000 bytes the callback gets 0,
            // 100, ... 900, never the full size.
            onFileProgress?.invoke(bytes.size * i / 10) // Send 0% to 90% of progress
            delay(500) // Simulate delay for each chunk
        }

        // taskId and the byte content do not affect the result; after about five seconds of delays
        // the same string is always returned.
        return "demo-image-url"
    }
}
