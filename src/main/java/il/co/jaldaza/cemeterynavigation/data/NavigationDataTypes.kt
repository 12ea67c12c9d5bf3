/*
 * Extension helpers turn a TransitionQuery into a FinalNavQuery for either one route or several,
 * and flag queries whose transition is an entry.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.IdPlaceReference
import il.co.jaldaza.navigation.data.NavigationTransition
import il.co.jaldaza.navigation.data.TransitionQuery

public val TransitionQuery.isFromGate: Boolean
    get() = transition is NavigationTransition.Enter

public fun TransitionQuery.toFinalSingle(): FinalNavQuery =
    toFinal(singleRoute = true)

public fun TransitionQuery.toFinalMultiple(): FinalNavQuery =
    toFinal(singleRoute = false)

/**
 * Copies the map, travel mode and transition unchanged, so the two public builders differ only in
 * the route-count flag.
 */
private fun TransitionQuery.toFinal(
    singleRoute: Boolean,
): FinalNavQuery = FinalNavQuery(
    mapId,
    travelMode,
    transition,
    singleRoute,
)

@Suppress("DEPRECATION")
@Deprecated(
    message = "",
    replaceWith = ReplaceWith("this.toPlaceReference()"),
)
public fun DeceasedId.toPlaceRef(): IdPlaceReference = toPlaceReference()
