/*
 * Defines a function object that builds a Pair from a route and a nullable location, for use
 * wherever a two-argument combining function is expected.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.routes3

import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesUI
import il.co.jaldaza.navigation.data.NavLocation

/**
 * Combines a route and an optional location into one pair, keeping a null location as it is.
 */
private object PairRouteWithLocation: (RoutesUI.UIRoute, NavLocation?) -> Pair<RoutesUI.UIRoute, NavLocation?> {
	override fun invoke(route: RoutesUI.UIRoute, location: NavLocation?): Pair<RoutesUI.UIRoute, NavLocation?> {
		return Pair(route, location)
	}
}
