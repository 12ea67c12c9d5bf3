/*
 * Presents points unchanged as FloatPoints through a list view that converts each element on every
 * get.
 */
package il.co.jaldaza.map.geometry

internal class IdentityRelativePositions(val positions: List<Point>) {
    val bounds = PositionsBounds(0.0, 0.0, 1.0)
    val relativePositions: List<FloatPoint> = object : AbstractList<FloatPoint>() {
        override val size: Int
            get() = positions.size

        override fun get(index: Int) = positions[index].toFloatPoint()

    }
}
