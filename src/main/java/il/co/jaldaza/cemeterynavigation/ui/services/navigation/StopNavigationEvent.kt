/*
 * External action that, when invoked, stops the running navigation through the injected
 * NavigationService. serialVersionUID fixes the version of its serialized form.
 */
package il.co.jaldaza.cemeterynavigation.ui.services.navigation

import il.co.jaldaza.cemeterynavigation.externalEvent.ExternalAction
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.navigation2.NavigationService

internal class StopNavigationEvent : ExternalAction {
    private companion object {
        private const val serialVersionUID = 3L
    }

    override fun invoke() {
        inject<NavigationService>(NavigationService).stopNavigation()
    }
}
