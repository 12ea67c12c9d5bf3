/*
 * A length fixed at one zoom level and linear in map scale: it stores the size divided by that
 * level's scale and multiplies it back by the requested scale.
 */
package il.co.jaldaza.map.shapes

import il.co.jaldaza.map.ZoomLevel
import kotlin.math.sign

/**
 * Size which behaves differently in different zoom levels
 */
internal class ScaledSize(private val size: Double, private val zoomLevel: ZoomLevel) : Size() {
    private val sizeAtScale1 = size / zoomLevel.toScale()

    override fun at(scale: Double): Double {
        // For size 20 at a level whose scale is 4, at(2.0) returns 10.
        return scale * sizeAtScale1
    }
    override fun toString(): String = "ScaledSize($size at level ${zoomLevel.toInt()})"

    override val sign: Int
        get() = sizeAtScale1.sign.toInt()

    override fun times(other: Double): Size = ScaledSize(size = size * other, zoomLevel = zoomLevel)
}
