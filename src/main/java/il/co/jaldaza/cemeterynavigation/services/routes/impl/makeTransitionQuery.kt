/*
 * Turns a destination query and an optional origin into a TransitionQuery that carries the query's
 * map id and travel mode. The transition depends on the origin and the kind of destination. No
 * origin gives an Enter to the destination's concrete place. A gate destination gives an Exit from
 * the origin, and a location or place id gives an Inside from the origin to it. The object is
 * called like a function through its invoke operator.
 */
package il.co.jaldaza.cemeterynavigation.services.routes.impl

import il.co.jaldaza.navigation.data.DesirePlace
import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.NavigationTransition
import il.co.jaldaza.navigation.data.PlaceReference
import il.co.jaldaza.navigation.data.TransitionQuery
import il.co.jaldaza.navigation.data.toConcretePlaceOrNull
import il.co.jaldaza.navigation.data.visit

internal object makeTransitionQuery {
    operator fun invoke(query: DestinationQuery, origin: PlaceReference?): TransitionQuery {
        return makeTransitionQuery(OriginDestinationQuery(query, origin))
    }

    private fun makeTransitionQuery(query: OriginDestinationQuery): TransitionQuery {
        val transitionQuery = TransitionQuery(
            mapId = query.destinationQuery.navMapId,
            transition = makeTransition(query),
            travelMode = query.destinationQuery.travelMode,
        )
        return transitionQuery
    }

    private fun makeTransition(query: OriginDestinationQuery): NavigationTransition {
        val origin =
            if (query.origin == null) {
                // Throws a RuntimeException when the destination has no concrete place; the
                // message names Gate destinations.
                NavigationTransition.Enter(
                    (query.destinationQuery.destination.toConcretePlaceOrNull()
                        ?: throw RuntimeException(
                            "Navigation to Gate destination is not possible since the origin location is unknown."
                        )
                    )
                )
            } else {
                makeTransitionFromPlaceReference(query.origin, query.destinationQuery.destination)
            }
        return origin
    }

    private fun makeTransitionFromPlaceReference(
        origin: PlaceReference,
        destination: DesirePlace
    ): NavigationTransition {
        return destination.visit(
            ifGate = {
                NavigationTransition.Exit(origin)
            },
            ifLocation = { loc ->
                NavigationTransition.Inside(origin, loc)
            },
            ifPlaceId = { place ->
                NavigationTransition.Inside(origin, place)
            }
        )
    }

    /**
     * Pairs both inputs so the private helpers share one argument.
     */
    private data class OriginDestinationQuery(val destinationQuery: DestinationQuery, val origin: PlaceReference?)
}
