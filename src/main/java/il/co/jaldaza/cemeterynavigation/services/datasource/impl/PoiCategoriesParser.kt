/*
 * Reads the "poiCategories" array of an object element into a list of PoiCategory. Each entry is
 * converted with asPoiCategory and array order is kept, so an empty array yields an empty list.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.PoiCategory
import il.co.jaldaza.cemeterynavigation.data.json.asPoiCategory
import il.co.jaldaza.docserial.parse.ElementParseScope

internal object PoiCategoriesParser : (ElementParseScope) -> List<PoiCategory> {
    // Each failure is reported to the scope it happened in, then passed on to the enclosing scopes.
    override fun invoke(parseScope: ElementParseScope): List<PoiCategory> =
        try {
            // Holding categories lets errors raised while listing the array go to the array's own
            // scope, not only to the outer one.
            val categories = parseScope.objectParseScope.property("poiCategories")
            try {
                categories.arrayParseScopes
                    .map {
                        try {
                            it.asPoiCategory()
                        } catch (e: Throwable) {
                            it.failParsing(e)
                        }
                    }
            } catch (e: Throwable) {
                categories.failParsing(e)
            }
        } catch (e: Throwable) {
            parseScope.failParsing(e)
        }
}
