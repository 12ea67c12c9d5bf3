/*
 * A named category for points of interest, with an optional image.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.AppURL

data class PoiCategory(
    val idLong: Long,
    val name: String,
    val imageUrl: AppURL? = null
) : Entity {
    /**
     * Wraps idLong in a new PoiCategoryId on each read.
     */
    override val id: PoiCategoryId
        get() = PoiCategoryId(idLong)
}
