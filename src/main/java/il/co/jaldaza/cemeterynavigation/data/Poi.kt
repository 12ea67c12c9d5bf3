/*
 * A point of interest with a name, optional info and image, a location on a map and a category.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.AppURL
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation

data class Poi(
    val idLong: Long,
    val name: String,
    val info: String? = null,
    val location: NavLocation,
    val imageUrl: AppURL? = null,
    val mapId: MapId,
    val category: PoiCategory
) : Entity {
    /**
     * A PoiId wrapping idLong is built on each read rather than stored.
     */
    override val id: PoiId
        get() = PoiId(idLong)
}
