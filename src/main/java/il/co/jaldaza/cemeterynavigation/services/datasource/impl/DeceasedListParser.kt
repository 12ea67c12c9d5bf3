/*
 * Turns a parsed element into a deceased search result through asDeceasedSearchResult, the same
 * conversion DeceasedPreviewParser performs.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.json.asDeceasedSearchResult
import il.co.jaldaza.docserial.parse.ElementParseScope

internal val DeceasedListParser = { element: ElementParseScope ->
    element.asDeceasedSearchResult()
}
