/*
 * Holds a serializable summary of one task. dueDate goes through LocalDateSerializer. Fields after
 * title have defaults, so decoding falls back to those defaults when they are missing.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

import il.co.jaldaza.cemeterynavigation.data.LocalDateSerializer
import il.co.jaldaza.kmp.time.LocalDate
import kotlinx.serialization.Serializable

@Serializable
data class TaskSummary(
    val id: TaskId,
    val title: String,
    @Serializable(with = LocalDateSerializer::class)
    val dueDate: LocalDate? = null,
    val place: TaskPlace? = null,
    val status: TaskStatus? = null,
    val placeHierarchy: List<String>? = emptyList(),
)
