/*
 * Wraps a raw status-list id string; StatusListIdSerializer sets its JSON form.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

import kotlinx.serialization.Serializable

@Serializable(StatusListIdSerializer::class)
data class StatusListId(val stringValue: String)
