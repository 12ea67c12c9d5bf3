/*
 * Reads the "maps" array of an object element into a list of MapInfo, with one item per entry in
 * array order. An empty array gives an empty list.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.MapInfo
import il.co.jaldaza.cemeterynavigation.data.json.asMapInfo
import il.co.jaldaza.docserial.parse.ElementParseScope

internal object MapsInfoParser : (ElementParseScope) -> List<MapInfo> {
    // Each failure is reported to the scope it happened in, then passed on to the enclosing scopes.
    override fun invoke(parseScope: ElementParseScope): List<MapInfo> =
        try {
            // The array scope is held in maps so that errors while listing its entries are
            // reported on that scope.
            val maps = parseScope.objectParseScope.property("maps")
            try {
                maps.arrayParseScopes
                    .map {
                        try {
                            it.asMapInfo()
                        } catch (e: Throwable) {
                            it.failParsing(e)
                        }
                    }
            } catch (e: Throwable) {
                maps.failParsing(e)
            }
        } catch (e: Throwable) {
            parseScope.failParsing(e)
        }
}
