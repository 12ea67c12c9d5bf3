/*
 * A value animated by progress fraction and able to be halted.
 */
package il.co.jaldaza.map.shapes

interface AnimatedObject {
    /**
     * [fraction]: 0.0 .. 1.0
     */
    fun update(fraction: Float)
    fun stop()
}
