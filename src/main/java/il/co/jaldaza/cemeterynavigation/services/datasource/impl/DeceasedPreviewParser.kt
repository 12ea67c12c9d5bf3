/*
 * Converts a parsed element with asDeceasedSearchResult, exactly as DeceasedListParser does, so
 * previews and lists yield one result type.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.json.asDeceasedSearchResult
import il.co.jaldaza.docserial.parse.ElementParseScope

internal val DeceasedPreviewParser = { element: ElementParseScope ->
    element.asDeceasedSearchResult()
}
