/*
 * Turns a region list response into main regions: it reads the "regions" array of the top-level
 * object and maps each element to a MainRegion. Each MainRegion is built from its id, its name, an
 * optional iconUrl and an optional subregions array. Each subregion element becomes a
 * SecondaryRegion with its own id and name, and both kinds of id are wrapped in RegionId.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.services.serviceArea.Region
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId
import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.docserial.parse.parse

/**
 * Parse Regions.
 * Expected response: ### RegionList
 * ```json
 * {
 *   regions: [ + ]
 * }
 * ```
 * ### RegionInfo
 * ```json
 * {
 *  id: "",
 *  name: "",
 *  iconUrl: "",
 *  subregions: [
 *    { id: "", name: "" }
 *  ]
 * }
 * ```
 */
internal object RegionsParse : (ElementParseScope) -> List<Region.MainRegion> {
    override fun invoke(scope: ElementParseScope): List<Region.MainRegion> = scope.parse {
        objectParseScope.property("regions").parse {
            // The index is ignored, so the result keeps the array order, and an empty array yields
            // an empty list.
            arrayParseScopes.mapIndexed { _, regionScope ->
                regionScope.parse {
                    regionScope.parse {
                        val regionInfoScope = objectParseScope
                        val regionId = regionInfoScope.property("id").asString().let(::RegionId)
                        val regionName = regionInfoScope.property("name").asString()
                        // A missing iconUrl leaves the region's iconUrl null.
                        val iconUrl = regionInfoScope.propertyOrNull("iconUrl")?.asString()
                        // When subregions is absent, the elvis below substitutes an empty list, so
                        // MainRegion always receives a list.
                        val subRegions = regionInfoScope.propertyOrNull("subregions")?.parse {
                            arrayParseScopes.mapIndexed { _, subregionScope ->
                                subregionScope.parse {
                                    subregionScope.parse {
                                        val subregionInfoScope = objectParseScope
                                        Region.SecondaryRegion(
                                            id = subregionInfoScope.property("id").asString().let(::RegionId),
                                            name = subregionInfoScope.property("name").asString()
                                        )
                                    }
                                }
                            }
                        } ?: emptyList()
                        Region.MainRegion(
                            id = regionId,
                            name = regionName,
                            subregions = subRegions,
                            iconUrl = iconUrl
                        )
                    }
                }
            }
        }
    }
}
