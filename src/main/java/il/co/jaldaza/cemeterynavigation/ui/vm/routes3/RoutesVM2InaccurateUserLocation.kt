/*
 * Returns true whenever a location is present and false for null, without reading any of its
 * fields.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.data.SignalLocation

object RoutesVM2InaccurateUserLocation: (SignalLocation?)->Boolean {
    override fun invoke(location:SignalLocation?): Boolean {
        return location != null
    }
}
