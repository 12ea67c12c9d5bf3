package il.co.jaldaza.map.geometry

import il.co.jaldaza.geo.math.toRadians
import kotlin.math.cos
import kotlin.math.sin

/**
 * Mutable 2D affine transformation (3x3 matrix, last row 0 0 1). Each transformation call
 * multiplies on the right, so the last one added is the first applied to a point.
 */
class Matrix3 {
    // | a b c |
    // | d e f |
    // | 0 0 1 |
    private var a = 1.0
    private var b = 0.0
    private var c = 0.0
    private var d = 0.0
    private var e = 1.0
    private var f = 0.0

    fun idt(): Matrix3 {
        a = 1.0; b = 0.0; c = 0.0
        d = 0.0; e = 1.0; f = 0.0
        return this
    }

    private fun mul(a2: Double, b2: Double, c2: Double, d2: Double, e2: Double, f2: Double): Matrix3 {
        val na = a * a2 + b * d2
        val nb = a * b2 + b * e2
        val nc = a * c2 + b * f2 + c
        val nd = d * a2 + e * d2
        val ne = d * b2 + e * e2
        val nf = d * c2 + e * f2 + f
        a = na; b = nb; c = nc
        d = nd; e = ne; f = nf
        return this
    }

    fun translate(x: Double, y: Double): Matrix3 = mul(1.0, 0.0, x, 0.0, 1.0, y)

    fun scale(x: Double, y: Double): Matrix3 = mul(x, 0.0, 0.0, 0.0, y, 0.0)

    /**
     * Counter-clockwise rotation (in a y-up frame) by [degrees].
     */
    fun rotate(degrees: Double): Matrix3 {
        val radians = degrees.toRadians()
        val cos = cos(radians)
        val sin = sin(radians)
        return mul(cos, -sin, 0.0, sin, cos, 0.0)
    }

    fun rotate(degrees: Float): Matrix3 = rotate(degrees.toDouble())

    /**
     * Inverts this matrix in place; a singular matrix (e.g. scaled by 0) throws.
     */
    fun inv(): Matrix3 {
        val det = a * e - b * d
        require(det != 0.0) { "Can't invert a singular matrix" }
        val na = e / det
        val nb = -b / det
        val nd = -d / det
        val ne = a / det
        val nc = -(na * c + nb * f)
        val nf = -(nd * c + ne * f)
        a = na; b = nb; c = nc
        d = nd; e = ne; f = nf
        return this
    }

    /**
     * Transforms the point (x, y) into [out] (x at 0, y at 1) and returns [out].
     */
    fun apply(x: Double, y: Double, out: DoubleArray): DoubleArray {
        out[0] = a * x + b * y + c
        out[1] = d * x + e * y + f
        return out
    }
}
