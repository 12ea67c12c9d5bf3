/*
 * Interpolates geometrically. For example, start 1, end 100 and fraction 0.5 give 10.
 */
package il.co.jaldaza.map.shapes

import kotlin.math.pow

object LogAnimInterpolation : DoubleInterpolation {
	override fun evaluate(start: Double, end: Double, fraction: Float): Double =
		start * (end / start).pow(fraction.toDouble())
}
