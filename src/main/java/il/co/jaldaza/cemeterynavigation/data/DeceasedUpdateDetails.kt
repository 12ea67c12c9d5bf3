/*
 * Serializable set of optional fields describing a deceased person, with gender and both dates
 * written through their own serializers.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.kmp.time.LocalDate
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so callers set only the fields they have; whether unset nulls
 * are written depends on the format's default-encoding setting.
 */
@Serializable
data class DeceasedUpdateDetails(
    val firstName: String? = null,
    val lastName: String? = null,
    val fatherName: String? = null,
    val motherName: String? = null,
    @Serializable(with = GenderSerializer::class)
    val gender: Gender? = null,
    @Serializable(with = LocalDateSerializer::class)
    val deceasedDate: LocalDate? = null,
    @Serializable(with = LocalDateSerializer::class)
    val burialDate: LocalDate? = null,
    val deceasedAfterSunset: Boolean? = null,
    val burialAfterSunset: Boolean? = null,
    val tombImageUploadId: String? = null,
    val currentRevision: String? = null,
)
