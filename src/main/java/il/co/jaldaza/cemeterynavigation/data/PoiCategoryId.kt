/*
 * Serializable typed id for a POI category, whose idValue exposes the Long as Any.
 */
package il.co.jaldaza.cemeterynavigation.data

import kotlinx.serialization.Serializable

@Serializable
data class PoiCategoryId(val idLong: Long) : Id {
    override val idValue: Any get() = idLong
}
