package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.cemeterynavigation.services.datasource.impl.MapSpottingParser
import il.co.jaldaza.docserial.parse.ElementParseScope

/**
 * Per-map bounds keyed by map id, alongside the searched area.
 */
public data class MapSpotting(
    public val areaCenter: NavLocation,
    public val areaRadius: Double,
    public val mapsBounds: Map<MapId, GeoArea>,
) {
    public companion object {
        public fun parser(scope: ElementParseScope): MapSpotting = MapSpottingParser(scope)
    }
}
