/*
 * One point of a path, with its direction, side radii and optional texture distance.
 */
package il.co.jaldaza.map.shapesProcessor

import il.co.jaldaza.map.geometry.Point

data class PathVertex(
    val position: Point,
    val textureDistance: Double? = null,
    val radiusDirection: Float,
    val rightRadius: Double = 0.5,
    val leftRadius: Double = 0.5
)
