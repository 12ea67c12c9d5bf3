/*
 * A marker shape that can be moved. Its rotation and point setters store the new value first and
 * then call notifyChange, so listeners see each update.
 */
package il.co.jaldaza.map.shapes

/**
 * Represents a [MarkerShape] that can be moved on the map.
 */
class DynamicMarkerShape internal constructor(
	style: MarkerStyle
) : MapShape(isDynamic = true) {
	override val style: MarkerStyle = style

	private var rotation_: Float = 0f

	var rotation: Float
		get() = rotation_
		set(value) {
			rotation_ = value
			notifyChange()
		}

	private var _x = 0.0
	internal val x
		get() = _x

	private var _y = 0.0
	internal val y
		get() = _y

	/**
	 * Sets both coordinates before sending a single notification.
	 */
	fun setPoint(x: Double, y: Double) {
		_x = x
		_y = y
		notifyChange()
	}
}
