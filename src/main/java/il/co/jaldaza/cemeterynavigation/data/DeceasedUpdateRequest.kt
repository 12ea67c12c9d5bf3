/*
 * Serializable payload naming the deceased to update, the changes and who reported them.
 */
package il.co.jaldaza.cemeterynavigation.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeceasedUpdateRequest(
    @SerialName("deceasedGuid") @Serializable(with = DeceasedIdSerializer::class) val guid: DeceasedId,
    val update: DeceasedUpdateDetails,
    val reporter: DeceasedUpdateReporter,
)
