/*
 * Serializable record of a task's location step; when decoding, missing executed or required
 * fields default to false.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

import kotlinx.serialization.Serializable

@Serializable
data class TaskLocationAction(
    val location: TaskAccuracyLocation?,
    val executed: Boolean = false,
    val required: Boolean = false
)
