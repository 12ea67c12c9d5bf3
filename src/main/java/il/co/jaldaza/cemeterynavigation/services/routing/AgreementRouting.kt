/*
 * Declares a serializable Routing that wraps another Routing, encoded through RoutingSerializer.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

import kotlinx.serialization.Serializable

@Serializable
data class AgreementRouting(@Serializable(with = RoutingSerializer::class) val redirect: Routing): Routing()
