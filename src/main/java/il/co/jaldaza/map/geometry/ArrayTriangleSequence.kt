/*
 * Reads a flat array of x,y floats as a sequence of triangles, where triangleStride floats
 * separate the starts of consecutive triangles, so stride 6 gives separate triangles and stride 2
 * gives a strip in which each triangle reuses the previous one's last two vertices; point
 * containment first checks a bounding box, then each triangle.
 */
package il.co.jaldaza.map.geometry

import il.co.jaldaza.map.FloatRectangle

abstract class ArrayTriangleSequence(private val pointValues: FloatArray,
                                     private val triangleStride: Int = 6
) : TriangleSequence {
    init {
        require(triangleStride in 1..6) { "The triangleStride must be from 1 to 6" }
    }

    /**
     * Computed once from every point in the array, so contains can reject outside points without
     * looping over the triangles.
     */
    private val bounds: FloatRectangle = boundsRectangleOf(pointValues.toPoints())

    override operator fun get(triangleIndex: Int, vertexIndex: Int, coordinateIndex: Int): Float =
            pointValues[triangleIndex * triangleStride + vertexIndex * 2 + coordinateIndex]

    override fun get(triangleIndex: Int, vertexIndex: Int): FloatPoint {
        val i = triangleIndex * triangleStride + vertexIndex * 2
        return FloatPoint(pointValues[i], pointValues[i + 1])
    }

    /**
     * The last triangle needs 6 floats, not triangleStride floats; for example, 10 floats with
     * stride 2 give (10 - 4) / 2 = 3 triangles, and 12 floats with stride 6 give 2.
     */
    override val triangleCount: Int = (pointValues.size - (6 - triangleStride)) / triangleStride

    override fun contains(x: Float, y: Float): Boolean {
        if (!bounds.contains(x, y)) return false

        for (ti in 0 until triangleCount) {
            if (Intersector.isPointInTriangle(x, y,
                            get(ti, 0, 0), get(ti, 0, 1),
                            get(ti, 1, 0), get(ti, 1, 1),
                            get(ti, 2, 0), get(ti, 2, 1))
            ) {
                return true
            }
        }
        return false
    }
}
