/*
 * Holds a building's id, its polygon outline and its list of floors in one immutable value.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.BuildingId

data class Building(
    val id: BuildingId,
    val bounds: PolygonGeoArea,
    val floors: List<InsideFloor>,
)
