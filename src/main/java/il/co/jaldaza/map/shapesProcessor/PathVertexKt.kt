/*
 * Turns a path vertex into two raw vertices at the same position, offset in opposite directions
 * along radiusDirection, which is given in degrees. Each offset's length is one side's radius, and
 * inverseRadius swaps which radius each vertex gets. When a texture distance is present, the first
 * vertex gets texture x 1 and the second gets 0.
 */
@file:JvmName("PathVertexKt")

package il.co.jaldaza.map.shapesProcessor

import il.co.jaldaza.geo.math.toRadians
import il.co.jaldaza.map.geometry.FloatPoint
import il.co.jaldaza.map.gl.RawVertex
import kotlin.math.cos
import kotlin.math.sin

internal fun PathVertex.toRawVertices(inverseRadius: Boolean = false): Pair<RawVertex, RawVertex> {
    val directionRadians = radiusDirection.toRadians()
    val cosRadius = cos(directionRadians).toFloat()
    val sinRadius = sin(directionRadians).toFloat()
    val rRadius = if (inverseRadius) leftRadius else rightRadius
    // For example, with direction 0 and both radii 0.5, the offsets are (0.5, 0) and (-0.5, 0).
    val first = RawVertex(
        position,
        FloatPoint((rRadius * cosRadius).toFloat(), (rRadius * sinRadius).toFloat()),
        textureDistance?.let { FloatPoint(1f, it.toFloat()) }
    )
    val lRadius = if (inverseRadius) rightRadius else leftRadius
    val second = RawVertex(
        position,
        FloatPoint((-lRadius * cosRadius).toFloat(), (-lRadius * sinRadius).toFloat()),
        textureDistance?.let { FloatPoint(0f, it.toFloat()) }
    )
    return Pair(first, second)
}
