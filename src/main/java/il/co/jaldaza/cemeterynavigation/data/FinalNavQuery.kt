/*
 * Holds a navigation request's map, travel mode and transition, plus a flag for a single route. It
 * implements both Serializable and TransitionQuery.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavigationTransition
import il.co.jaldaza.navigation.data.TransitionQuery
import il.co.jaldaza.navigation.data.TravelMode

import java.io.Serializable

data class FinalNavQuery(
    override val mapId: MapId,
    override val travelMode: TravelMode,
    override val transition: NavigationTransition,
    val singleRoute: Boolean = false
) : Serializable, TransitionQuery
