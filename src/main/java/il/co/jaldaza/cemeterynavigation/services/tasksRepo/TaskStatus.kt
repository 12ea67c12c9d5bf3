/*
 * Serializable task status; openFilter is false when input omits it.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

import kotlinx.serialization.Serializable

@Serializable
data class TaskStatus(
    val id: TaskStatusId,
    val name: String,
    val openFilter: Boolean = false,
)
