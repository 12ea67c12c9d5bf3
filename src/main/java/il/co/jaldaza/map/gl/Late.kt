package il.co.jaldaza.map.gl

/**
 * Covariant, so a Late of a subtype can be passed where a Late of its supertype is expected.
 */
interface Late<out T> {
    /** returns the value or null if it is not available yet */
    val ifAvailable: T?

    /** Might become available. */
    fun mayBeAvailable(): Boolean = true
}
