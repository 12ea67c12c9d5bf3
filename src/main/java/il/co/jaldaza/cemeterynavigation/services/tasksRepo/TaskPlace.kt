/*
 * Serializable task location made of a text description and an optional place reference; the
 * reference goes through PlaceReferenceSerializer and is null when input omits it.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo

import il.co.jaldaza.navigation.data.PlaceReference
import kotlinx.serialization.Serializable

@Serializable
data class TaskPlace(
    val description: String,
    @Serializable(with = PlaceReferenceSerializer::class)
    val placeReference: PlaceReference? = null,
)
