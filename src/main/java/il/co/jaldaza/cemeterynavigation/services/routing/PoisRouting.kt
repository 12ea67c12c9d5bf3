/*
 * Routing to the points of interest of one PoiCategoryId.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

import il.co.jaldaza.cemeterynavigation.data.PoiCategoryId

data class PoisRouting(val categoryId: PoiCategoryId) : Routing()
