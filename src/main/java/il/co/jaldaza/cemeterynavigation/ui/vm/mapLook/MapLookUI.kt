/*
 * Contract for the map-viewing screen: init picks the map, and mapInfo gives its optional title
 * and URL.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.mapLook

import il.co.jaldaza.kmp.reactive.Retryable
import il.co.jaldaza.navigation.data.MapId

interface MapLookUI {
    val mapInfo: Retryable<MapInfo>

    fun init(mapId: MapId)

    data class MapInfo(val title: String?, val mapUrl: String)
}
