package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.cemeterynavigation.data.json.asDeceasedSearchResult
import il.co.jaldaza.docserial.parse.ElementParseScope

/**
 * similarDeceased defaults to an empty list; other fields have no defaults.
 */
data class DeceasedSearchResult(
    val resultsCount: Int,
    val deceased: List<ShortenedDeceased>,
    val similarDeceased: List<ShortenedDeceased> = listOf(),
    val detailedResultsCount: DetailedResultsCount,
    val allowResults: Boolean,
) {
    companion object {
        fun parser(scope: ElementParseScope): DeceasedSearchResult = scope.asDeceasedSearchResult()
    }
}
