/*
 * Event that opens navigation routing for the stored destination query, which travels serialized
 * inside the event.
 */
package il.co.jaldaza.cemeterynavigation.externalEvent

import il.co.jaldaza.cemeterynavigation.services.routing.routingNavigation
import il.co.jaldaza.cemeterynavigation.ui.openRouting
import il.co.jaldaza.navigation.data.DestinationQuery

data class OpenRoutesEvent(
    val query: DestinationQuery,
) : ExternalAction {
    override fun invoke() {
        openRouting(routingNavigation(query))
    }
}
