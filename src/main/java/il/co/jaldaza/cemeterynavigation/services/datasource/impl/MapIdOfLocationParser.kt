/*
 * Reads an object element's optional "mapId" property as a MapId, or null when that property is
 * absent.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.asMapId

internal object MapIdOfLocationParser : (ElementParseScope) -> MapId? {
    override fun invoke(parseScope: ElementParseScope): MapId? =
        try {
            parseScope.objectParseScope.propertyOrNull("mapId")?.asMapId()
        } catch (e: Throwable) {
            // Errors from the object view or from the MapId conversion are handed to this
            // element's scope.
            parseScope.failParsing(e)
        }
}
