/*
 * Passes a bearing on to the map's location-and-following state. A number fixes the shown heading,
 * and null returns it to automatic.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.routes3

import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.LocationAndFollowing
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.setMyBearing
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.setMyBearingAuto

/**
 * A null bearing hands heading control back to automatic mode rather than fixing any angle.
 */
internal class ApplyBearing(private val laf: LocationAndFollowing): (Double?)->Unit {
	/**
	 * Used as an observer action, so every emitted value takes effect, including null.
	 */
	override fun invoke(d: Double?) {
		if (d != null)
			laf.setMyBearing(d)
		else
			laf.setMyBearingAuto()
	}
}
