/*
 * Drives an AnimatedObject with a fraction that goes from 0 to 1 over a duration. Starting the
 * animation hands it to runAnimation. Each updateValues call then recomputes the fraction from the
 * clock, pushes it to the object, and reports whether the animation is still active. Reaching 1,
 * ending or cancelling clears isActive, and clearing it calls the object's stop.
 */
package il.co.jaldaza.map.shapes

import il.co.jaldaza.map.Animation
import il.co.jaldaza.map.platform.currentAnimationTimeMillis
import il.co.jaldaza.map.platform.zeroMillis

class FractionAnimation internal constructor(
	private val runAnimation: (Animation) -> Unit,
	private val animatedObject: AnimatedObject,
	private val name: String? = null) : Animation {

	constructor(
		runAnimation: (Animation) -> Unit,
		vararg animatedObjects: AnimatedObject,
		onUpdate: (() -> Unit)? = null,
		name: String? = null
	) : this(
		runAnimation,
		composeAnimatedObjects(animatedObjects, onUpdate),
		name
	)

	private var startMillis: Long = zeroMillis
	private var endMillis: Long = zeroMillis

	/**
	 * Every assignment is forwarded to animatedObject.update, even when the value has not changed.
	 */
	private var fraction: Float = 1f
		set(value) {
			field = value
			onFractionUpdate(value)
		}

	internal var isActive: Boolean = false
		set(value) {
			// Assigning the same value again does nothing, so runAnimation and stop each run only
			// on a real change of state.
			if (field == value) return
			field = value
			if (value) onAnimationStart()
			else onAnimationStop()
		}

	private fun onAnimationStart() = runAnimation(this)
	private fun onAnimationStop() = animatedObject.stop()
	private fun onFractionUpdate(fraction: Float) =
		animatedObject.update(fraction)

	fun startAnimation(durationMillis: Int) {
		if (durationMillis > 0) startAnimationPositive(durationMillis)
		else startAnimationZero()
	}

	private fun startAnimationPositive(durationMillis: Int) {
		startMillis = currentAnimationTimeMillis()
		endMillis = startMillis + durationMillis

		synchronized_ {
			// The fraction is set to 0 before isActive becomes true, so the object already holds
			// its start value when the animation is handed to runAnimation.
			fraction = 0f
			isActive = true
		}

	}

	private fun startAnimationZero() {
		synchronized_ {
			fraction = 1f
			// The object is stopped in both cases: through the isActive setter when active, and
			// directly otherwise.
			if (isActive) isActive = false
			else this.onAnimationStop()

		}
	}

	fun endAnimation() {
		synchronized_ {
			if (!isActive) return
			fraction = 1f
			isActive = false
		}
	}

	// Runs the action directly; no locking is done.
	private inline fun <T> synchronized_(action: () -> T): T = action()

	fun cancelAnimation() {
		synchronized_ {
			isActive = false
		}
	}

	override fun updateValues(): Boolean = synchronized_ {
		if (!isActive) return false

		fraction = fractionAtTime(currentAnimationTimeMillis())
		if (fraction == 1f) isActive = false

		isActive
	}

	// Runs the action; the event name is not recorded.
	private inline fun <T> debug(event: String, action: () -> T): T = action()

	private fun fractionAtTime(millis: Long): Float {
		val start = startMillis
		val end = endMillis
		// For example, with start 1000 and end 1500, time 1250 gives 0.5, and any time at or after
		// 1500 gives 1.
		if (start > end || millis >= end) return 1f
		if (millis <= start) return 0f
		return ((millis - start).toDouble() / (end - start)).toFloat()
	}

	override fun toString() = "FractionAnimation@${hashCode()}{" +
		" ${
			if (!isActive) "isActive=false"
			else "startMillis=${startMillis}, endMillis=${endMillis}, fraction=${fraction}"
		} }"
}
