package il.co.jaldaza.map.geometry

/**
 * Triangle coordinates as floats, read per triangle, vertex and axis.
 */
interface TriangleSequence {
    val triangleCount: Int

    /**
     * @param vertexIndex : from 0 to 2
     * @param coordinateIndex : 0 is X, 1 is Y
     */
    operator fun get(triangleIndex: Int, vertexIndex: Int, coordinateIndex: Int): Float

    /**
     * @param vertexIndex : from 0 to 2
     */
    fun get(triangleIndex: Int, vertexIndex: Int): FloatPoint

    /**
     * Tests whether the point (x, y) falls inside the triangles.
     */
    fun contains(x: Float, y: Float): Boolean
}
