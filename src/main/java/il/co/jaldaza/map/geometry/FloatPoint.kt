/*
 * An immutable 2D float vector with arithmetic operators, length, dot and cross products, and
 * angles in degrees or radians measured from the x axis.
 */
package il.co.jaldaza.map.geometry

import il.co.jaldaza.geo.math.degreesPositive
import il.co.jaldaza.geo.math.toDegrees
import kotlin.math.atan2
import kotlin.math.hypot

data class FloatPoint(val x: Float, val y: Float) {
    operator fun plus(other: FloatPoint) = FloatPoint(x + other.x, y + other.y)
    operator fun minus(other: FloatPoint) = FloatPoint(x - other.x, y - other.y)
    operator fun times(a: Float) = FloatPoint(x * a, y * a)
    operator fun div(a: Float) = FloatPoint(x / a, y / a)
    operator fun unaryMinus() = FloatPoint(-x, -y)

    fun length(): Float = hypot(x, y)
    /**
     * Squared length, with no square root taken.
     */
    fun length2(): Float = x * x + y * y

    /**
     * A zero-length point divides by zero, so both components come out NaN.
     */
    fun normalized(): FloatPoint {
        val length = length()
        return FloatPoint(x / length, y / length)
    }

    fun dot(other: FloatPoint) = x * other.x + y * other.y

    /**
     * The z component of the 3D cross product; it is positive when other lies counterclockwise
     * from this vector, e.g. X.cross(Y) = 1.
     */
    fun cross(other: FloatPoint) = x * other.y - y * other.x

    /**
     * Compares with float ==, so 0f and -0f count as equal and a point holding NaN never equals
     * any point, itself included.
     */
    override fun equals(other: Any?): Boolean = other is FloatPoint && x == other.x && y == other.y

    override fun toString(): String = "($x,$y)"

    companion object {
        val zero = FloatPoint(0f, 0f)

        val X = FloatPoint(1f, 0f)
        val Y = FloatPoint(0f, 1f)
    }

    private fun toFloatArray(array: FloatArray, offset: Int): FloatArray {
        array[offset] = x
        array[offset + 1] = y
        return array
    }

    /**
     * atan2 measures from the positive x axis, so (0,1) gives 90 degrees before degreesPositive is
     * applied.
     */
    fun angle() = degreesPositive(atan2(y, x).toDegrees())
    fun angleRadians() = atan2(y, x)
}
