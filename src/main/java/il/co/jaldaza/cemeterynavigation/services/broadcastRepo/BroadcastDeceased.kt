/*
 * A serializable record of a deceased person's names and gender. Every field is optional and
 * defaults to null, and gender is encoded through GenderSerializer.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

import il.co.jaldaza.cemeterynavigation.data.Gender
import kotlinx.serialization.Serializable

@Serializable
data class BroadcastDeceased(
    val firstName: String? = null,
    val lastName: String? = null,
    @Serializable(with = GenderSerializer::class)
    val gender: Gender? = null
)
