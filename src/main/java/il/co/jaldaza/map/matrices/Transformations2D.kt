package il.co.jaldaza.map.matrices

import il.co.jaldaza.map.geometry.Matrix

/**
 * Reuses temp arrays; the array returned by [multiplyMV] is overwritten by the next call.
 */
internal class Transformations2D {
    /**
     * Shared scratch buffer, so one instance must not be used by several threads at once.
     */
    private val tempFloatArrayOf = FloatArray(3)

    /**
     * Callers overwrite all three slots, so no clearing is needed between uses.
     */
    private fun tempFloatArrayOf(a: Float,b: Float, c: Float): FloatArray {
        // Each function must assign values so we don't need clearing of any kind to the tempFloatArrayOf
        return tempFloatArrayOf.apply {
            this[0] = a
            this[1] = b
            this[2] = c
        }
    }

    /**
     * Transform a given Rectangle, in wrapping the corners of sourceBounds according to the matrix,
     * and then recalculate a new Rectangle including all points, and assign
     * the values to the given targetBounds
     *
     * @param targetBounds result rect as [left, top, right, bottom]
     * @param m matrix to apply transformation
     * @param sourceBounds rect to transform as [left, top, right, bottom]
     */
    fun multiplyPolyToPoly(
            targetBounds: FloatArray, m: FloatArray, sourceBounds: FloatArray
    ) {
        val left = sourceBounds[0]
        val top = sourceBounds[1]
        val right = sourceBounds[2]
        val bottom = sourceBounds[3]

        // make a polygon vertices array according to the given rect vertices
        val (x0, y0) = multiplyMV(m, left, top)
        // Each destructuring reads the shared result before the next call overwrites it.
        val (x1, y1) = multiplyMV(m, right, top)
        val (x2, y2) = multiplyMV(m, right, bottom)
        val (x3, y3) = multiplyMV(m, left, bottom)

        // Find the bounds wrapping all transformed points
        var minX = x0
        var maxX = x0
        // The scratch buffer is filled before iterating, so the loop sees a fixed copy of these
        // three values.
        for (x in tempFloatArrayOf(x1, x2, x3)) {
            if (x < minX) minX = x
            if (x > maxX) maxX = x
        }
        var minY = y0
        var maxY = y0
        for (y in tempFloatArrayOf(y1, y2, y3)) {
            if (y < minY) minY = y
            if (y > maxY) maxY = y
        }

        // Assign values
        targetBounds[0] = minX
        targetBounds[1] = minY
        targetBounds[2] = maxX
        targetBounds[3] = maxY
    }

    /**
     * Slots 0 to 3 receive the result and slots 4 to 7 hold the input point (x, y, 0, 1).
     */
    private val multiplyMV_tempVector: FloatArray = FloatArray(8).apply {
        this[6] = 0f
        this[7] = 1f
    }
    /**
     * Multiply the point (x, y, 0, 1) by the matrix
     *
     * @param matrix source matrix
     * @param x Float
     * @param y Float
     * @return FloatArray - shared temp array, the result point is in elements 0 and 1
     */
    fun multiplyMV(matrix: FloatArray, x: Float, y: Float): FloatArray = multiplyMV_tempVector.apply {
        this[4] = x
        this[5] = y
        this[6] = 0f
        this[7] = 1f
        // Input and result share one array at different offsets so the vectors do not overlap.
        Matrix.multiplyMV(this, 0, matrix, 0, this, 4)
        // dividing by homogenous coordinate
        this[0] /= this[3]
        this[1] /= this[3]
    }

}
