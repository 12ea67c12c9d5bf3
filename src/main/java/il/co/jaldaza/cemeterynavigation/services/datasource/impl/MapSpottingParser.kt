/*
 * Builds a MapSpotting from an object element with an area center, an area radius and an array of
 * per-map bounds. Each array entry is read as a mapId paired with polygon coordinates, and the
 * pairs become the mapsBounds map. Errors are caught at the entry, the array and the whole object,
 * narrowest scope first.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.MapSpotting
import il.co.jaldaza.cemeterynavigation.data.json.asPolygonCoordinates
import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.navigation.data.asLocation
import il.co.jaldaza.navigation.data.asMapId

internal object MapSpottingParser : (ElementParseScope) -> MapSpotting {
    // Each failure is reported to the scope it happened in, then passed on to the enclosing scopes.
    override fun invoke(parseScope: ElementParseScope): MapSpotting =
        try {
            with (parseScope.objectParseScope) {
                val areaCenter = property("areaCenter").asLocation()
                val areaRadius = property("areaRadius").asDouble()
                val mapsBounds = property("mapsBounds")
                // The mapsBounds scope is held in its own variable so that errors while listing
                // the array are reported on it, not only on the outer object.
                val bounds = try {
                    mapsBounds.arrayParseScopes.map {
                        try {
                            it.objectParseScope.let { obj ->
                                obj.property("mapId").asMapId() to obj.property("bounds").asPolygonCoordinates()
                            }
                        } catch (e: Throwable) {
                            it.failParsing(e)
                        }
                    }
                } catch (e: Throwable) {
                    mapsBounds.failParsing(e)
                }
                // toMap keeps the last pair for a repeated mapId, so entries (A, p1) and (A, p2)
                // give {A: p2}.
                MapSpotting(
                    areaCenter = areaCenter,
                    areaRadius = areaRadius,
                    mapsBounds = bounds.toMap()
                )
            }
        } catch (e: Throwable) {
            parseScope.failParsing(e)
        }
}
