/*
 * Wraps a user's string id and serializes it through UserIdSerializer.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

import kotlinx.serialization.Serializable

@Serializable(UserIdSerializer::class)
data class UserId(val stringValue: String)
