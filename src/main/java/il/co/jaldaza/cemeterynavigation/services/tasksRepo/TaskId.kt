/*
 * Wraps a task's string id, serialized through TaskIdSerializer and also Java-serializable.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

import kotlinx.serialization.Serializable

@Serializable(with = TaskIdSerializer::class)
data class TaskId(
    val stringValue: String,
) : java.io.Serializable
