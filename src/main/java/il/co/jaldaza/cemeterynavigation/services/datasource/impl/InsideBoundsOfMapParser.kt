/*
 * Reads the optional "bounds" property as polygon coordinates; a response without it yields null.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.json.asPolygonCoordinates
import il.co.jaldaza.docserial.parse.ElementParseScope

internal val InsideBoundsOfMapParser = { element: ElementParseScope ->
    try {
        element.objectParseScope
            .run { propertyOrNull("bounds") }
            ?.asPolygonCoordinates()
    } catch (e: Throwable) {
        // Failures inside asPolygonCoordinates are reported on the root element.
        element.failParsing(e)
    }
}
