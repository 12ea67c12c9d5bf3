/*
 * Turns a parsed element into a navigation result by delegating entirely to asNavigationResult,
 * keeping no state.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.json.asNavigationResult
import il.co.jaldaza.docserial.parse.ElementParseScope

internal val AskNavigationParser = { element: ElementParseScope ->
    element.asNavigationResult()
}
