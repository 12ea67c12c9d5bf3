/*
 * Wraps a string guid as a serializable deceased identifier that also turns into a place reference
 * tagged "Deceased".
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.IdPlaceReference
import il.co.jaldaza.navigation.data.IdPlaceReferenceLike
import kotlinx.serialization.Serializable

@Serializable
data class DeceasedId(val guid: String) : Id, IdPlaceReferenceLike {
    /**
     * Numeric ids become their decimal string, so DeceasedId(42L) equals DeceasedId("42").
     */
    @Deprecated("", ReplaceWith("DeceasedId(longId.toString())"))
    constructor(longId: Long): this(longId.toString())

    override val idValue: String
        get() = guid

    override fun toPlaceReference(): IdPlaceReference {
        return IdPlaceReference("Deceased", guid)
    }
}
