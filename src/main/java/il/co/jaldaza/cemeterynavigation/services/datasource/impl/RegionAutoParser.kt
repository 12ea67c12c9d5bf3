/*
 * Reads the optional "displayRegion" property of an object element as a DisplayRegion, returning
 * null when the property is absent.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.json.asDisplayRegion
import il.co.jaldaza.cemeterynavigation.services.serviceArea.DisplayRegion
import il.co.jaldaza.docserial.parse.ElementParseScope

internal object RegionAutoParser : (ElementParseScope) -> DisplayRegion? {
    override fun invoke(parseScope: ElementParseScope): DisplayRegion? =
        try {
            // When propertyOrNull finds nothing, asDisplayRegion is skipped and the result is
            // null.
            parseScope.objectParseScope.propertyOrNull("displayRegion")?.asDisplayRegion()
        } catch (e: Throwable) {
            parseScope.failParsing(e)
        }
}
