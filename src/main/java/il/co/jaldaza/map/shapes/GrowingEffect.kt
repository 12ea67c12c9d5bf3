package il.co.jaldaza.map.shapes

import il.co.jaldaza.map.platform.currentAnimationTimeMillis
import kotlin.math.PI
import kotlin.math.sin

/**
 * A simple visual effect that causes its values to start from 1 and grow to [growthFactor], then
 * shrink back to 1 again, then grow again, etc. The whole cycle happens in [cycleMillis].
 */
class GrowingEffect(
	private val cycleMillis: Int,
	private val growthFactor: Double
) {
	init {
		require(growthFactor >= 1) { "growthFactor must be >= 1" }
	}

	private val growthDiff = growthFactor - 1.0

	fun scale(value: Double): Double {
		// The time wraps within one cycle. Example: at 2500 ms with a 1000 ms cycle, the time is
		// 500.
		val time = currentAnimationTimeMillis().toInt() % cycleMillis
		val progress = time / cycleMillis.toDouble()
		// sin over 0..π goes 0→1→0, so growth peaks at mid-cycle. Example: factor 2 at 500 of 1000
		// ms doubles the value.
		val progressFraction = sin(progress * PI)
		return value * (1.0 + growthDiff * progressFraction)
	}

	override fun toString() = "GrowingEffect(cycleMillis=$cycleMillis, growthFactor=$growthFactor)"
}
