/*
 * Reads the required "buildings" array of a response and maps each entry with
 * asNavigationBuilding.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.asNavigationBuilding
import il.co.jaldaza.docserial.parse.ElementParseScope

// Parse failures are reported on the element, the array and the root scope in turn.
internal val BuildingsParser = { element: ElementParseScope ->
    try {
        // property is used rather than propertyOrNull, so a response without "buildings" fails at
        // the root instead of giving null.
        element.objectParseScope
            .run { property("buildings") }
            .let { scope ->
                try {
                    // Entries map one to one and in order; an empty array yields an empty list.
                    scope.arrayParseScopes
                        .map {
                            try {
                                // Each entry is mapped whole by asNavigationBuilding; its failures
                                // are reported on the entry's scope.
                                it.asNavigationBuilding()
                            } catch (e: Throwable) {
                                it.failParsing(e)
                            }
                        }
                } catch (e: Throwable) {
                    scope.failParsing(e)
                }
            }
    } catch (e: Throwable) {
        element.failParsing(e)
    }
}
