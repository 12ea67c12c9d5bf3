/*
 * A Size that ignores scale. times returns a new FixedSize, so FixedSize(2) times 3 gives
 * FixedSize(6).
 */
package il.co.jaldaza.map.shapes

import kotlin.math.sign

internal class FixedSize(private val size: Double) : Size() {
	override fun at(scale: Double) = size

	override fun toString() = "FixedSize($size)"

	override val sign get() = size.sign.toInt()

	override fun times(other: Double): Size = FixedSize(size * other)
}
