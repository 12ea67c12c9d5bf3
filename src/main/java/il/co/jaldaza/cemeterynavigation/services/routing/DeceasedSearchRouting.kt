package il.co.jaldaza.cemeterynavigation.services.routing

import kotlinx.serialization.Serializable

/**
 * Since the only property is always Unit, all instances compare equal.
 */
@Serializable
data class DeceasedSearchRouting(
    private val unit: Unit = Unit // placeholder, a data class needs at least one constructor property
) : Routing()
