package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.AppURL
import il.co.jaldaza.cemeterynavigation.data.json.asPoiCategory
import il.co.jaldaza.docserial.parse.ElementParseScope

data class PoiCategory(
    val idLong: Long,
    val name: String,
    val imageUrl: AppURL? = null
) : Entity {
    /**
     * Derived from idLong on each read; data class equality compares idLong instead.
     */
    override val id: PoiCategoryId
        get() = PoiCategoryId(idLong)

    companion object {
        fun parser(scope: ElementParseScope): PoiCategory = scope.asPoiCategory()
    }
}
