/*
 * A circle map shape with a center and a radius that is either fixed or scale-dependent. Setting
 * the point or the radius calls notifyChange. A dynamic radius takes priority until
 * setRadius(Double) clears it.
 */
package il.co.jaldaza.map.shapes

class CircleShape(
    override val style: CircleStyle,
    radius: Double = 15.0,
    clickValue: Any? = null,
    floor: Int? = null,
) : MapShape(true, clickValue, floor) {
    private var _radiusFixed: Double = radius
    private var _radiusDynamic: ISize? = null
    var x: Double = 0.0
        private set
    var y: Double = 0.0
        private set

    /**
     * Radius at a scale, using the dynamic size when present; otherwise the fixed value whatever
     * the scale.
     */
    internal val radiusSize = object : ISize {
        override fun at(scale: Double): Double =
            _radiusDynamic?.at(scale) ?: _radiusFixed
    }

    /**
     * Non-null only while the radius is fixed, so callers can tell whether scale matters.
     */
    internal val radiusOrNull: Double?
        get() = if (_radiusDynamic == null) _radiusFixed else null

    fun setPoint(centerX: Double, centerY: Double) {
        x = centerX
        y = centerY
        notifyChange()
    }

    fun setVisible(value: Boolean) {
        _isVisible = value
    }

    fun setRadius(radius: Double) {
        _radiusFixed = radius
        _radiusDynamic = null
        notifyChange()
    }

    internal fun setRadius(radius: ISize) {
        _radiusDynamic = radius
        notifyChange()
    }
}
