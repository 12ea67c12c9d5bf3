/*
 * Declares a serializable Routing whose only property is the DeceasedId it carries.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

import il.co.jaldaza.cemeterynavigation.data.DeceasedId

import kotlinx.serialization.Serializable

@Serializable
data class DeceasedDetailsRouting(val deceasedId: DeceasedId): Routing()
