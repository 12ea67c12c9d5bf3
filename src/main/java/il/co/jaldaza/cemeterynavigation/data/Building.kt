package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.BuildingId
import il.co.jaldaza.docserial.parse.ElementParseScope

/**
 * Groups floors with the polygon that bounds the building.
 */
data class Building(
    val id: BuildingId,
    val bounds: PolygonGeoArea,
    val floors: List<InsideFloor>,
) {
    companion object {
        fun parser(scope: ElementParseScope): Building = scope.asNavigationBuilding()
    }
}
