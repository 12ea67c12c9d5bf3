/*
 * Converts a place reference's type and id strings into typed ids, and writes references as JSON
 * objects tagged with placeType Reference. Encoding parses through getId first, so an unknown type
 * or a non-numeric POI id throws before any JSON is built.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.PoiId
import il.co.jaldaza.docserial.json.jsonObjectOf
import il.co.jaldaza.navigation.data.IdPlaceReference
import il.co.jaldaza.navigation.data.IdPlaceReferenceLike
import kotlinx.serialization.json.JsonElement

object PlaceReferenceConverter {
    /**
     * Only "Deceased" and "POI" are accepted, matched case-sensitively. A POI refId of "42"
     * becomes PoiId(42), while "abc" throws NumberFormatException.
     */
    fun getId(refType: String, refId: String): IdPlaceReferenceLike = when (refType) {
        "Deceased" -> DeceasedId(refId)
        "POI" -> PoiId(refId.toLong())
        else -> throw IllegalArgumentException("refType '$refType' cannot be converted for ConcretePlace.")
    }

    fun toJsonPlaceReference(ref: IdPlaceReference): JsonElement =
        when (val id = getId(ref.refType, ref.refId)) {
            is DeceasedId -> jsonObjectOf(
                "placeType" to "Reference",
                "refType" to "Deceased",
                "refId" to id.idValue.toString()
            )

            is PoiId -> jsonObjectOf(
                "placeType" to "Reference",
                "refType" to "POI",
                "refId" to id.idValue.toString()
            )

            else -> throw IllegalArgumentException("Cannot get refType from $ref.")
        }
}
