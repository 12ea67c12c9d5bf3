/*
 * Serializable profile carried by successful sign-in and by signed status.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksAuth

import kotlinx.serialization.Serializable

@Serializable
data class ProfileDetails(
    val displayName: String,
    val username: String,
    val userId: String
)
