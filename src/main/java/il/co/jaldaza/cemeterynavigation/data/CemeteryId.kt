/*
 * Serializable cemetery identifier wrapping a Long, which it also exposes as idValue.
 */
package il.co.jaldaza.cemeterynavigation.data

import kotlinx.serialization.Serializable

@Serializable
data class CemeteryId(
    val idLong: Long
) : Id {

    override val idValue: Any
        get() = idLong
}
