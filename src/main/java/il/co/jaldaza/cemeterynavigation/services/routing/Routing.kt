/*
 * Sealed base type for app destinations, encoded as JSON by RoutingSerializer and also
 * Java-serializable.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

import kotlinx.serialization.Serializable

@Serializable(RoutingSerializer::class)
sealed class Routing : java.io.Serializable
