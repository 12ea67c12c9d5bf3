/*
 * A serializable region for display: id, name and an icon address that may be null.
 */
package il.co.jaldaza.cemeterynavigation.services.serviceArea

import kotlinx.serialization.Serializable

@Serializable
data class DisplayRegion(val id: RegionId, val name: String, val iconUrl: String?)
