/*
 * Helpers that build animated objects and interpolations from lambdas. They also merge several
 * animated objects and an optional update callback into one object.
 */
@file:JvmName("FractionAnimationKt")

package il.co.jaldaza.map.shapes

/**
 * Blends linearly. For example, start 2, end 6 and fraction 0.25 give 3.
 */
internal fun evaluate(start: Float, end: Float, fraction: Float) =
	start + (end - start) * fraction

fun AnimatedObject(update: (Float) -> Unit): AnimatedObject = object : AnimatedObject {
	override fun update(fraction: Float) = update(fraction)
	override fun stop() {}
}

internal fun composeAnimatedObjects(
	animatedObjects: Array<out AnimatedObject>,
	onUpdate: (() -> Unit)?
): AnimatedObject {
	// The callback is added as its own object. Zero objects give the no-op object, and a single
	// object is returned unchanged.
	val objects: Array<out AnimatedObject> =
		if (onUpdate != null) arrayOf(*animatedObjects, Function0AnimatedObject(onUpdate)) else animatedObjects
	return when (objects.size) {
		0 -> NoOpAnimatedObject
		1 -> objects[0]
		else -> CompositeAnimatedObject(objects)
	}
}

fun AnimInterpolation(
	name: String? = null,
	evaluate: (start: Double, end: Double, fraction: Float) -> Double
): DoubleInterpolation =
	object : DoubleInterpolation {
		override fun evaluate(start: Double, end: Double, fraction: Float) =
			evaluate(start, end, fraction)

		override fun toString() = name ?: super.toString()
	}
