/*
 * Event that opens place details routing for the stored reference; the reference is serialized
 * with the event, so PlaceReference must be Serializable too.
 */
package il.co.jaldaza.cemeterynavigation.externalEvent

import il.co.jaldaza.cemeterynavigation.services.routing.routingPlaceDetails
import il.co.jaldaza.cemeterynavigation.ui.openRouting
import il.co.jaldaza.navigation.data.PlaceReference

data class OpenPlaceDetailsEvent(
    val placeReference: PlaceReference,
) : ExternalAction {
    override fun invoke() {
        openRouting(routingPlaceDetails(placeReference))
    }
}
