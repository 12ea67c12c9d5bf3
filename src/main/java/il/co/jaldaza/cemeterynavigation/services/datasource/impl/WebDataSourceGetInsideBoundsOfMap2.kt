package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.json.asPolygonCoordinates
import il.co.jaldaza.docserial.parse.ElementParseScope

@Suppress("ClassName", "FunctionName")
internal val `WebDataSourceGetInsideBoundsOfMap2` = { element: ElementParseScope ->
    try {
        element.objectParseScope
            .run { propertyOrNull("bounds") }
            ?.asPolygonCoordinates()
    } catch (e: Throwable) {
        element.failParsing(e)
    }
}
