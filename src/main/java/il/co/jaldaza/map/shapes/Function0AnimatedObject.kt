/*
 * Adapts a callback with no arguments to AnimatedObject, ignoring the fraction and stop.
 */
package il.co.jaldaza.map.shapes

internal class Function0AnimatedObject(
	private val onUpdate: () -> Unit
) : AnimatedObject {
	override fun update(fraction: Float) = onUpdate()
	override fun stop() = Unit
}
