/*
 * Holds optional category and map criteria for a POI query, both null by default.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.MapId

data class PoiQuery(
    val categoryId: PoiCategoryId? = null,
    val mapId: MapId? = null,
)
