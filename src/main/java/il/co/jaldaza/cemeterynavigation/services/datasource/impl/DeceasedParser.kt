/*
 * Reads the optional "deceased" object of a response with asDeceased.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.json.asDeceased
import il.co.jaldaza.docserial.parse.ElementParseScope

internal val DeceasedParser = { element: ElementParseScope ->
    try {
        element.objectParseScope.run {
            // A missing "deceased" key yields null rather than a failure.
            propertyOrNull("deceased")
        }?.asDeceased()
    } catch (e: Throwable) {
        // Failures inside asDeceased are reported on the root element, not on the property.
        element.failParsing(e)
    }
}
