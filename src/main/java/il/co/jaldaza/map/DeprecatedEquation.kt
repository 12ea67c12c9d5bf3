/*
 * Redeclares equals and hashCode as deprecated for every implementing type, such as Floor.
 */
package il.co.jaldaza.map

interface DeprecatedEquation {

    @Deprecated(message = "")
    override fun equals(other: Any?): Boolean

    @Deprecated("")
    override fun hashCode(): Int
}
