/*
 * Single-method interface for interpolating a Double between endpoints by fraction.
 */
package il.co.jaldaza.map.shapes

fun interface DoubleInterpolation {
    fun evaluate(start: Double, end: Double, fraction: Float): Double
}
