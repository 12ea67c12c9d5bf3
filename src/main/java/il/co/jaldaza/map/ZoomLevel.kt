package il.co.jaldaza.map

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log2
import kotlin.math.pow

/**
 * Represents zoom level. Zoom level is a binary logarithm of a scale.
 */
class ZoomLevel private constructor(
    private val intValue: Int
) {
    /**
     * min and max call of, which reads cache, so cache must be declared above them or
     * initialization would hit a null array.
     */
    companion object {
        /** Minimal allowed zoom level value. */
        private const val minValue = -16

        /** Maximal allowed zoom level value. */
        private const val maxValue = 31

        /** Cache for ZoomLevel instances.
         * ZoomLevel instances are immutable, so they can be safely reused for a given zoom level.
         */
        private val cache = arrayOfNulls<ZoomLevel>(maxValue - minValue + 1)

        /** Minimal allowed ZoomLevel. */
        val min: ZoomLevel = of(ZoomLevel.minValue)

        /** Maximal allowed ZoomLevel. */
        val max: ZoomLevel = of(ZoomLevel.maxValue)

        /**
         * Get instance of ZoomLevel for given integer zoom level value.
         */
        fun of(intValue: Int): ZoomLevel {
            require(minValue <= intValue && intValue <= maxValue) {
                "zoom level $intValue is out if range $minValue..$maxValue"
            }
            // Index is shifted by minValue so -16 maps to slot 0 and 31 to slot 47.
            val cached = cache[intValue - minValue]
            if (cached != null) return cached

            // Unsynchronized: concurrent first calls may create two equal instances, which equals
            // and hashCode treat as the same, so callers must not compare with ===.
            val newValue = ZoomLevel(intValue)
            cache[intValue - minValue] = newValue
            return newValue
        }

        /**
         * Default zoom level.
         */
        val default = of(0)

        /**
         * The largest zoom level whose scale does not exceed [scale].
         */
        fun beforeScale(scale: Double): ZoomLevel {
            // Example: scale 3.0 gives log2 about 1.58, floor 1, level 1 (scale 2). A scale of
            // zero, negative or NaN gives a log2 that is not finite, which toInt turns into a
            // value that of rejects.
            return of(floor(log2(scale)).toInt())
        }

        /**
         * The smallest zoom level whose scale is not less than [scale].
         */
        fun afterScale(scale: Double): ZoomLevel {
            // Example: scale 3.0 gives ceil 2, level 2 (scale 4); an exact power such as 4.0 gives
            // level 2 for both beforeScale and afterScale.
            return of(ceil(log2(scale)).toInt())
        }
    }

    /**
     * Convert this zoom level to a scaling constant (power of 2).
     */
    fun toScale(): Double {
        return scale
    }

    /**
     * Convert this zoom level to internal integer representation.
     */
    fun toInt(): Int {
        return intValue
    }

    /**
     * Ordering follows the integer level, so a larger level always means a larger scale.
     */
    operator fun compareTo(other: ZoomLevel): Int = intValue.compareTo(other.intValue)

    override fun equals(other: Any?): Boolean =
        other === this || other is ZoomLevel && other.intValue == this.intValue

    override fun hashCode(): Int = intValue

    override fun toString(): String = "ZoomLevel($intValue)"

    /** Scale factor.
     * It is a power of 2.
     *
     * 2^0 = 1
     * 2^1 = 2
     * 2^2 = 4
     * etc...
     *
     * -1 corresponds to 1/2
     * -2 corresponds to 1/4
     * etc...
     */
    private val scale: Double = 2.0.pow(intValue.toDouble())
}
