/*
 * Models the single-value edits a task can receive; the whole hierarchy is encoded by
 * TaskActionSerializer instead of the default sealed-class form that kotlinx.serialization would
 * generate.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

import kotlinx.serialization.Serializable

@Serializable(with = TaskActionSerializer::class)
sealed class TaskAction {
    @Serializable data class SetComment(val comment: String) : TaskAction()
    @Serializable data class SetLocation(val location: TaskAccuracyLocation) : TaskAction()
    @Serializable data class SetPhoto(val photoUrl: String) : TaskAction()
    /**
     * Status and assignee ids name their own field serializers, unlike the plain string fields.
     */
    @Serializable data class SetStatus(@Serializable(with = TaskStatusIdSerializer::class) val statusId: TaskStatusId) : TaskAction()
    @Serializable data class SetAssignee(@Serializable(with = UserIdSerializer::class) val assigneeId: UserId) : TaskAction()
}
