/*
 * Bundles a deceased search response: matched and similar entries, result counts and a Boolean
 * flag.
 */
package il.co.jaldaza.cemeterynavigation.data

/**
 * Only similarDeceased has a default, an empty list, so constructors may omit it.
 */
data class DeceasedSearchResult(
    val resultsCount: Int,
    val deceased: List<ShortenedDeceased>,
    val similarDeceased: List<ShortenedDeceased> = listOf(),
    val detailedResultsCount: DetailedResultsCount,
    val allowResults: Boolean,
)
