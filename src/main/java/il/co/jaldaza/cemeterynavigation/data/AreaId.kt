/*
 * Wraps a numeric area key as an Id, exposing the private long through idValue.
 */
package il.co.jaldaza.cemeterynavigation.data

data class AreaId(private val idLong: Long) : Id {
    override val idValue: Long
        get() = idLong
}
