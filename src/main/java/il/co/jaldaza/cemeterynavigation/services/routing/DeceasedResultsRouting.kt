/*
 * Serializable Routing destination carrying the DeceasedSearchQuery whose results it targets.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

import il.co.jaldaza.cemeterynavigation.data.DeceasedSearchQuery
import kotlinx.serialization.Serializable

@Serializable
data class DeceasedResultsRouting(val query : DeceasedSearchQuery) : Routing()
