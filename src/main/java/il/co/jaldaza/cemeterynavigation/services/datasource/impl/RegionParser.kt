/*
 * Reads the "displayRegion" property of an object element as a DisplayRegion. Unlike
 * RegionAutoParser, this parser never returns null.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.json.asDisplayRegion
import il.co.jaldaza.cemeterynavigation.services.serviceArea.DisplayRegion
import il.co.jaldaza.docserial.parse.ElementParseScope

internal object RegionParser : (ElementParseScope) -> DisplayRegion {
    override fun invoke(parseScope: ElementParseScope): DisplayRegion =
        try {
            // Using property instead of propertyOrNull treats the field as required.
            parseScope.objectParseScope.property("displayRegion").asDisplayRegion()
        } catch (e: Throwable) {
            parseScope.failParsing(e)
        }
}
