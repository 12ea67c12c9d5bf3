/*
 * Value record pairing a cemetery with its area, area sort key and results count.
 */
package il.co.jaldaza.cemeterynavigation.data

data class CemeterySelectionSummary(
    val areaId: AreaId,
    val areaName: String,
    val areaSort: Int,
    val cemeteryId: CemeteryId,
    val cemeteryName: String,
    val resultsCount: Int
)
