/*
 * Wraps a raw assignee-list id string; AssigneeListIdSerializer sets its JSON form.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

import kotlinx.serialization.Serializable

@Serializable(AssigneeListIdSerializer::class)
data class AssigneeListId(val stringValue: String)
