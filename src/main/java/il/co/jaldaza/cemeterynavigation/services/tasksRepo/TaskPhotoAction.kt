/*
 * Serializable photo step for a task with an optional photo URL; executed and required default to
 * false.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

import kotlinx.serialization.Serializable

@Serializable
data class TaskPhotoAction(
    val photoUrl: String?,
    val executed: Boolean = false,
    val required: Boolean = false
)
