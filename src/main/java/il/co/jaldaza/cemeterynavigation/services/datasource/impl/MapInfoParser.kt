/*
 * Reads an object element's optional "map" property as a MapInfo, or null if that property is
 * missing.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.MapInfo
import il.co.jaldaza.cemeterynavigation.data.json.asMapInfo
import il.co.jaldaza.docserial.parse.ElementParseScope

internal object MapInfoParser : (ElementParseScope) -> MapInfo? {
    override fun invoke(parseScope: ElementParseScope): MapInfo? =
        try {
            // A value that is present but malformed fails inside asMapInfo and goes to the catch
            // below.
            parseScope.objectParseScope.propertyOrNull("map")?.asMapInfo()
        } catch (e: Throwable) {
            parseScope.failParsing(e)
        }
}
