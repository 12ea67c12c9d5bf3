package il.co.jaldaza.map

import il.co.jaldaza.geo.math.toRadians
import kotlin.math.cos
import kotlin.math.sin

/**
 * Mutable vector that supports translations, scaling, and rotations.
 */
internal data class TransVector2(var x: Double = 0.0, var y: Double = 0.0) {
    /**
     * Set the coordinates of the vector.
     */
    fun set(x: Double, y: Double): TransVector2 {
        // Returns this so calls chain, e.g. set(1.0, 0.0).scale(2.0).rotate(90.0).
        this.x = x
        this.y = y
        return this
    }

    /**
     * Translate (move) the vector in a specified direction.
     */
    fun trans(dx: Double, dy: Double): TransVector2 {
        x += dx
        y += dy
        return this
    }

    /**
     * Scale the vectors coordinates by a specified factor.
     */
    fun scale(s: Double): TransVector2 {
        x *= s
        y *= s
        return this
    }

    /**
     * Rotate the vector by an angle (given in degrees).
     */
    fun rotate(degrees: Double): TransVector2 {
        // The old coordinates are copied first so both new components use the pre-rotation values;
        // assigning this.x before computing y would skew the result.
        val (x, y) = this
        val cosR = cos(degrees.toRadians())
        val sinR = sin(degrees.toRadians())
        // Counter-clockwise rotation in a y-up frame; rotating (1, 0) by 90 degrees gives about
        // (0, 1), with floating-point residue near 1e-16.
        this.x = cosR * x - sinR * y
        this.y = sinR * x + cosR * y
        return this
    }

    /**
     * Rotate the vector by an angle (given in degrees).
     */
    fun rotate(degrees: Float): TransVector2 {
        return rotate(degrees.toDouble())
    }
}
