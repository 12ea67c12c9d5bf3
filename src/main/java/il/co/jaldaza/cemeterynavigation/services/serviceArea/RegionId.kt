/*
 * Serializable wrapper for a region's string id; equality compares idValue.
 */
package il.co.jaldaza.cemeterynavigation.services.serviceArea

import kotlinx.serialization.Serializable

@Serializable
data class RegionId(val idValue: String)
