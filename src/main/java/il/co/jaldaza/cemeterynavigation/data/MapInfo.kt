/*
 * Names a map by its id and display name, with an optional bounding area kept for older callers.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.MapId

public data class MapInfo(
    public val mapId: MapId,
    public val name: String,
    @Deprecated("No need to use bounds from MapInfo. For getting bounds there are new REST entries like map-bounds and map-bounds-spotting.")
    public val rectangleBounds: GeoArea?,
)
