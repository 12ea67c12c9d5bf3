/*
 * Routing to look at the map identified by the given MapId.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

import il.co.jaldaza.navigation.data.MapId

data class MapLookRouting(val mapId: MapId) : Routing()
