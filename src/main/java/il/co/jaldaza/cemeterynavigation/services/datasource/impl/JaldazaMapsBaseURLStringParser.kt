/*
 * Reads the maps base URL from the required "urlBase" property of a response.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.docserial.parse.ElementParseScope

internal val JaldazaMapsBaseURLStringParser = { element: ElementParseScope ->
    try {
        // Requires "urlBase" as a string; a missing key or other type fails on the root element.
        element.objectParseScope.run {
            // The string is returned as read, with no trimming or URL check.
            property("urlBase").asString()
        }
    } catch (e: Throwable) {
        element.failParsing(e)
    }
}
