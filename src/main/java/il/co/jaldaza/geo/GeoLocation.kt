/*
 * Holds an immutable latitude/longitude pair of finite doubles. It has value equality and
 * destructuring, and gives a coordinate string truncated to seven fraction digits.
 */
package il.co.jaldaza.geo

import java.io.Serializable
import java.math.BigDecimal

class GeoLocation(val lat: Double, val lng: Double): Serializable {
    init {
        // Rejects NaN and infinities at construction, so every instance has finite coordinates.
        require(lat.isFinite() && lng.isFinite()) {
            "GeoLocation must have finite values. lat: $lat, lng: $lng"
        }
    }

    operator fun component1(): Double = lat

    operator fun component2(): Double = lng

    override fun equals(other: Any?): Boolean {
        other as? GeoLocation ?: return false
        return other.lat == lat && other.lng == lng
    }

    override fun hashCode(): Int {
        return lat.hashCode() * 31 + lng.hashCode()
    }

    override fun toString(): String {
        return "GeoLocation($lat, $lng)"
    }

    /**
     * For example, (31.5, 34.123456789) gives "(31.5,34.1234567)".
     */
    fun toLatLngString() = "(${lat.toFracString(7)},${lng.toFracString(7)})"

    private companion object {
        fun Double.toFracString(maxFractionDigits: Int): String {
            require(maxFractionDigits >= 0) {
                "maxFractionDigits must not be negative."
            }

            if (maxFractionDigits == 0) {
                // toLong drops the fraction toward zero, so -1.9 becomes "-1".
                return this.toLong().toString()
            }

            // Double.toString uses exponent form for very small or large magnitudes, which the
            // point search below could not handle.
            val s = this.toString().let { if (it.contains('E')) BigDecimal.valueOf(this).toPlainString() else it }
            val i = s.indexOf('.')
            // Large whole numbers such as 1.0E10 come out of toPlainString without a point and are
            // returned unchanged.
            if (i < 0) {
                return s
            }

            // Truncates without rounding, e.g. "1.23456789" with 7 digits gives "1.2345678"; an
            // exponent form like "1.0E-8" is first written out in plain digits.
            return s.take(i + 1 + maxFractionDigits)
        }
    }
}
