/*
 * Declares a serializable Routing that wraps another Routing through RoutingSerializer, with a
 * byShare flag that defaults to false.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

import kotlinx.serialization.Serializable

@Serializable
data class ConfigRouting(
    @Serializable(with = RoutingSerializer::class) val routing: Routing,
    val byShare: Boolean = false
) : Routing()
