/*
 * Combines a nullable map id and a nullable route VM into one Pair for later selection.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.navigation.data.MapId

import kotlin.Pair

object MapAndRouteToPair : (MapId?, RoutesRouteVM?) ->Pair<MapId?, RoutesRouteVM?> {
	override fun invoke(p1: MapId?, p2: RoutesRouteVM?): Pair<MapId?, RoutesRouteVM?> {
		return p1 to p2
	}
}
