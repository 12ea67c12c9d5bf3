/*
 * Parking-notification tap action that starts driving navigation to the gate for the stored
 * location.
 */
package il.co.jaldaza.cemeterynavigation.ui.services.navigation

import il.co.jaldaza.cemeterynavigation.externalEvent.ExternalAction
import il.co.jaldaza.navigation.data.NavLocation

internal class OpenNavigationToGateEvent(
    private val location: NavLocation
) : ExternalAction {
    override fun invoke() {
        openNavigationToGate(location)
    }
}
