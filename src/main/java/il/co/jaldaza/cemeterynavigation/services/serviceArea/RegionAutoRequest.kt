/*
 * Carries the stored region id and JSON indication sent to getRegionAuto.
 */
package il.co.jaldaza.cemeterynavigation.services.serviceArea

import kotlinx.serialization.json.JsonElement

data class RegionAutoRequest(
    val selectedRegion: RegionId?,
    val indication: JsonElement?
)
