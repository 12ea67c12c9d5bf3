/*
 * Double-precision 2D point, also used as a vector: arithmetic operators, length, dot and cross
 * products, normalization and a degree angle. The top-level converters widen or narrow each
 * coordinate to and from FloatPoint.
 */
package il.co.jaldaza.map.geometry

import il.co.jaldaza.geo.math.degreesPositive
import il.co.jaldaza.geo.math.toDegrees
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Double precision counterpart of [FloatPoint], for map coordinates.
 */
data class Point(val x: Double, val y: Double) {
    operator fun plus(other: Point) = Point(x + other.x, y + other.y)
    operator fun minus(other: Point) = Point(x - other.x, y - other.y)
    operator fun times(a: Double) = Point(x * a, y * a)
    operator fun div(a: Double) = Point(x / a, y / a)

    fun length(): Double = hypot(x, y)

    fun dot(other: Point) = x * other.x + y * other.y

    /**
     * 2D cross product, the z part of the 3D one; e.g. (1,0) × (0,1) = 1, and swapping the
     * operands flips the sign.
     */
    fun cross(other: Point) = x * other.y - y * other.x

    /**
     * A zero-length point divides 0 by 0, so both coordinates become NaN.
     */
    fun normalized(): Point {
        val length = length()
        return Point(x / length, y / length)
    }

    /**
     * Angle in degrees, in [0, 360).
     */
    fun angle(): Float = degreesPositive(atan2(y, x).toDegrees().toFloat())

    override fun toString(): String = "($x,$y)"

    companion object {
        val zero = Point(0.0, 0.0)
    }
}

fun Point.toFloatPoint() = FloatPoint(x.toFloat(), y.toFloat())

fun FloatPoint.toDoublePoint() = Point(x.toDouble(), y.toDouble())
