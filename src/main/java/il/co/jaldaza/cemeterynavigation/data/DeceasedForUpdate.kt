package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.kmp.time.LocalDate
import kotlinx.serialization.Serializable

/**
 * Partial deceased data for updates.
 * All fields are optional - only include fields you want to update.
 */
@Serializable
data class DeceasedForUpdate(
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
    val tombImageUrl: String? = null,
    val currentRevision: String? = null
)
