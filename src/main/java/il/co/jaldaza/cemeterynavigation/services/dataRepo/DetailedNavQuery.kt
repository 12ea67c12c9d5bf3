package il.co.jaldaza.cemeterynavigation.services.dataRepo

import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.TransitionQuery

/**
 * A [DestinationQuery] and [TransitionQuery] together
 */
data class DetailedNavQuery(
    val destinationQuery: DestinationQuery,
    val transitionQuery: TransitionQuery
)
