/*
 * Yields a value for a given screen; out variance lets a subtype's Screening stand in.
 */
package il.co.jaldaza.map.gl

internal interface Screening<out T> {
    fun forScreen(screen: ShapeUpdateScreen): T
}
