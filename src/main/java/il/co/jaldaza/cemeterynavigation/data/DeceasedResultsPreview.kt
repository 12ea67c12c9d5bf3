/*
 * Immutable value pairing a result count with its DetailedResultsCount and allowResults flag.
 */
package il.co.jaldaza.cemeterynavigation.data

data class DeceasedResultsPreview(
    val resultsCount: Int,
    val detailedResultsCount: DetailedResultsCount,
    val allowResults: Boolean,
)
