/*
 * Maps the required "deceased" array of a response, in order, to shortened records with
 * asShortenedDeceased; an empty array gives an empty list.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.json.asShortenedDeceased
import il.co.jaldaza.docserial.parse.ElementParseScope

// Parse failures are reported on the element, the array and the root scope in turn.
internal val DeceasedResultsParser = { element: ElementParseScope ->
    try {
        element.objectParseScope.run {
            // property throws when "deceased" is absent, so a missing key fails at the root rather
            // than yielding an empty list.
            property("deceased")
        }.let { scope ->
            try {
                // A bad entry fails at its own scope and is not skipped, so one malformed item
                // fails the whole list.
                scope.arrayParseScopes.map {
                    try {
                        // asShortenedDeceased decides which fields an entry needs.
                        it.asShortenedDeceased()
                    } catch (e: Throwable) {
                        it.failParsing(e)
                    }
                }
            } catch (e: Throwable) {
                // Errors in reading the value as an array are reported on the deceased property.
                scope.failParsing(e)
            }
        }
    } catch (e: Throwable) {
        element.failParsing(e)
    }
}
