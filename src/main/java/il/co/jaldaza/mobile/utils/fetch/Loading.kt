/*
 * Pending Fetch with optional info; equals, hashCode and toString use only info, so Loading values
 * with equal info are equal.
 */
package il.co.jaldaza.mobile.utils.fetch

// The marker parameter keeps this constructor apart from the Loading(info) factory function.
class Loading(val info: Any?, @Suppress("UNUSED_PARAMETER") constructorMarker: Void?) : Fetch<Nothing>() {

    override val result: Nothing?
        get() = null

    override fun equals(other: Any?): Boolean = this === other ||
            other is Loading && info == other.info

    override fun hashCode(): Int =
            1910876772 + (info?.hashCode() ?: 0)

    override fun toString(): String = buildString {
        append("Loading(")
        // Null info prints as Loading().
        if (info != null) {
            append("info=").append(info)
        }
        append(")")
    }
}
