/*
 * Builds a square frame around a point set and maps points into it as fractions of the frame's
 * side.
 */
@file:JvmName("RelativePositionsKt")

package il.co.jaldaza.map.geometry

import kotlin.math.max

fun positionsBoundsOf(positions: Iterable<Point>): PositionsBounds {
    val bounds = boundsRectangleArrayOf(positions)
    val startX = bounds[0]
    val startY = bounds[1]
    val rangeX = bounds[2] - startX
    val rangeY = bounds[3] - startY
    // The larger range becomes the side for both axes, so x and y scale alike: startX 2, startY 1,
    // size 4 maps (6,3) to (1, 0.5).
    val size = max(rangeX, rangeY)
    return PositionsBounds(startX, startY, size)
}

/**
 * Position values will be between 0 and 1
 */
internal fun relativePositionIn(point: Point, bounds: PositionsBounds): FloatPoint {
    val size = bounds.size
    // A zero side would divide by zero, so every point then maps to FloatPoint.zero.
    if (size == 0.0) {
        return FloatPoint.zero
    }
    return FloatPoint(
            ((point.x - bounds.startX) / size).toFloat(),
            ((point.y - bounds.startY) / size).toFloat()
    )
}
