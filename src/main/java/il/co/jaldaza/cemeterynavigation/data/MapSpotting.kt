/*
 * Pairs a circular area, given by a center and radius, with each map's bounding area keyed by id.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation

public data class MapSpotting(
    public val areaCenter: NavLocation,
    public val areaRadius: Double,
    public val mapsBounds: Map<MapId, GeoArea>,
)
