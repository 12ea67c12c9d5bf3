/*
 * Serializable Routing destination carrying only the DeceasedId it targets.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import kotlinx.serialization.Serializable

@Serializable
data class DeceasedReportRouting(val deceasedId: DeceasedId) : Routing()
