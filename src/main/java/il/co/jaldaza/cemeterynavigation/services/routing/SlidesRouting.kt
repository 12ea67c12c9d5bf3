package il.co.jaldaza.cemeterynavigation.services.routing

import kotlinx.serialization.Serializable

/**
 * Routing that shows the slides.
 */
@Serializable
internal data class SlidesRouting(
    @Serializable(RoutingSerializer::class) val redirect: Routing,
) : Routing()
