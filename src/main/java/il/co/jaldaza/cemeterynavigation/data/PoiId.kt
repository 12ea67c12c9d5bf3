/*
 * Wraps a numeric POI id as an Id and as a place reference typed "POI" with the number as text.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.IdPlaceReference
import il.co.jaldaza.navigation.data.IdPlaceReferenceLike

data class PoiId(val idLong: Long) : Id, IdPlaceReferenceLike {
    override val idValue: Any get() = idLong

    override fun toPlaceReference() = IdPlaceReference("POI", "${idLong}")
}
