/*
 * Wraps a platform zone object so that callers never touch it directly. Equality, hashing and text
 * all delegate to the wrapped value. The companion hands construction to ZoneUtils.
 */
package il.co.jaldaza.kmp.time

class ZoneId(
    internal val rawZone: Any
) {
    override fun equals(other: Any?): Boolean {
        // Two wrappers are equal when their raw zones are equal, which keeps this consistent with
        // hashCode below.
        return other === this || (other is ZoneId && other.rawZone == this.rawZone)
    }

    override fun hashCode(): Int {
        return rawZone.hashCode()
    }

    override fun toString(): String = rawZone.toString()

    companion object {
        val UTC: ZoneId
            get() = ZoneUtils.UTC

        fun systemDefault(): ZoneId = ZoneUtils.systemDefault()

        @Deprecated("Inconsistent behaviour across different platforms.")
        fun of(zoneId: String): ZoneId = ZoneUtils.of(zoneId)
    }
}
