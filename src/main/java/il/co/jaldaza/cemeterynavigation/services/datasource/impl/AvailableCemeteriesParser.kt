/*
 * Reads the optional "cemeteries" array into AvailableCemetery entries, each a name and a
 * visibility flag; a response without the key yields null, not an empty list.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.AvailableCemetery
import il.co.jaldaza.docserial.parse.ElementParseScope

// Parse failures are reported on the element (twice), the array and the root scope in turn.
internal val AvailableCemeteriesParser = { element: ElementParseScope ->
    try {
        element.objectParseScope
            .run { propertyOrNull("cemeteries") }
            ?.let { scope ->
                try {
                    scope.arrayParseScopes
                        .map {
                            try {
                                // The inner and outer catches both report on the same element, so
                                // an entry failure reaches it twice.
                                try {
                                    val objectParseScope = it.objectParseScope
                                    // cemeteryName is required, so an entry without a string name
                                    // is reported as a failure on that entry.
                                    val cemeteryName = objectParseScope.property("cemeteryName").asString()
                                    // A missing "publish" gives null, and null != 0 is true, so
                                    // only an explicit 0 hides a cemetery.
                                    val show = objectParseScope.propertyOrNull("publish")?.asInt() != 0

                                    // Only the name and publish are read; any other entry
                                    // properties are ignored.
                                    AvailableCemetery(
                                        cemeteryName,
                                        show,
                                    )
                                } catch (e: Throwable) {
                                    it.failParsing(e)
                                }
                            } catch (e: Throwable) {
                                it.failParsing(e)
                            }
                        }
                } catch (e: Throwable) {
                    // Failures in reading the value as an array are reported on the cemeteries
                    // property.
                    scope.failParsing(e)
                }
            }
    } catch (e: Throwable) {
        // A root that cannot be read as an object is reported here.
        element.failParsing(e)
    }
}
