/*
 * Holds deceased-search filters, serializable through both kotlinx.serialization and java.io; text
 * filters default to empty, while date bounds and cemeteryIds default to null.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId
import il.co.jaldaza.kmp.time.LocalDate
import kotlinx.serialization.Serializable

/**
 * regionId has no default, so every construction must pass it, even as null.
 */
@Serializable
data class DeceasedSearchQuery(
    val firstName: String = "",
    val lastName: String = "",
    val fatherName: String = "",
    val personalId: String = "",
    @Serializable(with = RegionIdSerializer::class) val regionId: RegionId?,
    @Serializable(with = LocalDateSerializer::class) val fromDeceasedDate: LocalDate? = null,
    @Serializable(with = LocalDateSerializer::class) val toDeceasedDate: LocalDate? = null,
    val cemeteryIds: Set<CemeteryId>? = null,
) : java.io.Serializable
