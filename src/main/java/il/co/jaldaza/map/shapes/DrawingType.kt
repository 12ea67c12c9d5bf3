/*
 * Encodes two flags as one value: anchored on the ground or on the view, and scaled or unscaled.
 * The query methods read those flags back out.
 */
package il.co.jaldaza.map.shapes

enum class DrawingType {
    OnGround,
    OnView,
    OnGroundUnscaled,
    OnViewScaled;

    companion object {
        /**
         * Builds a value from the two flags. For example, onGround=true with scaled=false gives
         * OnGroundUnscaled.
         */
        operator fun invoke(onGround: Boolean, scaled: Boolean): DrawingType {
            return if (onGround) {
                if (scaled) OnGround else OnGroundUnscaled
            } else {
                if (!scaled) OnView else OnViewScaled
            }
        }
    }

    fun isOnGround(): Boolean {
        return this == OnGround || this == OnGroundUnscaled
    }

    fun isOnView() = !isOnGround()

    fun isScaled(): Boolean {
        return this == OnGround || this == OnViewScaled
    }

    fun isNatural() = this == OnGround || this == OnView

    internal val _ordinal: Int = ordinal
}
