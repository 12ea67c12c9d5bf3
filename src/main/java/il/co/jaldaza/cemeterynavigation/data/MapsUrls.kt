/*
 * Builds a map's JSON and metadata URLs by appending its id value and a suffix straight onto
 * baseUrl, with no separator added.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.MapId

public data class MapsUrls(
    private val baseUrl: String
) {
    public fun mapUrl(mapId: MapId): String = "$baseUrl${mapId.idValue}.json"

    public fun mapboxMetaUrl(mapId: MapId): String = "$baseUrl${mapId.idValue}_meta.json"
}
