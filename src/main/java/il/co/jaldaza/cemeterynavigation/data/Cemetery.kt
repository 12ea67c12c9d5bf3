/*
 * Describes one cemetery: its id, map, name, owning area summary and optional polygon boundary.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.MapId

data class Cemetery(
    override val id: CemeteryId,
    val mapId: MapId,
    val name: String,
    val area: AreaSummary,
    val cemeteryGeoArea: PolygonGeoArea? = null,
) : Entity {
    /**
     * An area with no sort value defaults to Int.MAX_VALUE, which places it last when areas are
     * sorted.
     */
    data class AreaSummary(
        val id: AreaId,
        val name: String,
        val sort: Int = Int.MAX_VALUE,
    )
}
