/*
 * Interpolates linearly. For example, start 10, end 20 and fraction 0.5 give 15.
 */
package il.co.jaldaza.map.shapes

object LinearAnimInterpolation : DoubleInterpolation {
	override fun evaluate(start: Double, end: Double, fraction: Float): Double {
		return start + (end - start) * fraction
	}
}
