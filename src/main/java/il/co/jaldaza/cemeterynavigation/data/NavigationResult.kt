/*
 * Serializable pairing of a map id with the routes computed on that map.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.Route

import java.io.Serializable

public data class NavigationResult(
    public val mapId: MapId,

    public val routes: List<Route>,
) : Serializable
