/*
 * Wraps a status id string; it is serialized through TaskStatusIdSerializer, not a generated
 * serializer.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

import kotlinx.serialization.Serializable

@Serializable(with = TaskStatusIdSerializer::class)
data class TaskStatusId(
    val stringValue: String,
)
