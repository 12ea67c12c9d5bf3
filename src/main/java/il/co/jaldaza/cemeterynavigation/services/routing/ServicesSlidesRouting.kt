package il.co.jaldaza.cemeterynavigation.services.routing

import kotlinx.serialization.Serializable

/**
 * Routing that shows the services slides.
 */
@Serializable
internal data class ServicesSlidesRouting(
    @Serializable(RoutingSerializer::class) val redirect: Routing,
) : Routing()
