/*
 * Turns a map-and-route pair into a live flag of whether the user is inside the route's map area.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.location.LocationService
import il.co.jaldaza.kmp.reactive.ConstLiveData
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.orConst
import il.co.jaldaza.navigation.data.MapId

import kotlin.Pair

object UserInMapLiveSelector : (Pair<MapId?, RoutesRouteVM?>)-> LiveData<Boolean?> {
	override fun invoke(pair: Pair<MapId?, RoutesRouteVM?>): LiveData<Boolean?> {
		val map = pair.first
		val route = pair.second
		// With no map the flag is a constant null; with a map but no route or no area,
		// orConst(null) supplies the fallback.
		return if (map == null) ConstLiveData(null)
		else route?.mapArea?.let {
			inject(LocationService).userInAreaInaccurate(it)
		}.orConst(null)
	}
}
