/*
 * Copies the given points and computes their square bounds once. It then exposes a list view that
 * scales each point into those bounds through relativePositionIn each time an element is read.
 */
package il.co.jaldaza.map.geometry

import kotlin.collections.AbstractList

class RelativePositions(
        positions: List<Point>
) {
    val positions: List<Point> = ArrayList(positions)

    val bounds: PositionsBounds = positionsBoundsOf(positions)
    val relativePositions: List<FloatPoint>
    init {
        relativePositions = object : AbstractList<FloatPoint>() {
            val pos = this@RelativePositions.positions
            override val size: Int get() = pos.size
            override fun get(index: Int): FloatPoint = relativePositionIn(pos[index], this@RelativePositions.bounds)
        }
    }
}
