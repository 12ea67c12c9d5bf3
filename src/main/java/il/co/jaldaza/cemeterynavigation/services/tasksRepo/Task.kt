package il.co.jaldaza.cemeterynavigation.services.tasksRepo

import il.co.jaldaza.cemeterynavigation.data.LocalDateSerializer
import il.co.jaldaza.kmp.time.LocalDate
import kotlinx.serialization.Serializable

// --- Core Task ---
@Serializable
data class Task(
    @Serializable(with = TaskIdSerializer::class)
    val id: TaskId, // Unique identifier for the task

    val title:       String ,
    val description: String? =null,

    @Serializable(with = LocalDateSerializer::class)
    val dueDate:     LocalDate? = null,

    // Link to item for navigation
    val place:       TaskPlace? = null,

    // initial comment
    val comment: String = "",

    // Map/photo actions configured for the task
    val locationAction: TaskLocationAction?,
    val photoAction: TaskPhotoAction?,


    val status:      TaskStatus?,
    // statusListId must be in sync with status
    @Serializable(with = StatusListIdSerializer::class)
    val statusListId: StatusListId,

    // This is the the single assignee for the task
    val assignee: EmployeeSummary?,
    // assigneeListId must be in sync with assignee
    @Serializable(with = AssigneeListIdSerializer::class)
    val assigneeListId: AssigneeListId,

    // when true, the task is closed to changes
    val closedToChanges: Boolean = false,
)
