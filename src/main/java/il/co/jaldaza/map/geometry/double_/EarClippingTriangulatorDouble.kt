package il.co.jaldaza.map.geometry.double_

/**
 * Splits a simple polygon (convex or concave, either winding) into triangles by ear clipping, in
 * double precision.
 */
class EarClippingTriangulatorDouble {

    /**
     * @param vertices the polygon as x,y pairs, without a closing point.
     * @return indices of the points, three per triangle; empty for fewer than 3 points.
     */
    fun computeTriangles(vertices: DoubleArray): ShortArray {
        val count = vertices.size / 2
        if (count < 3) return ShortArray(0)

        // Works on a counter-clockwise list of the remaining vertices.
        val remaining = ArrayList<Int>(count)
        if (signedArea(vertices) >= 0) {
            for (i in 0 until count) remaining.add(i)
        } else {
            for (i in count - 1 downTo 0) remaining.add(i)
        }

        val triangles = ArrayList<Int>((count - 2) * 3)
        while (remaining.size > 3) {
            val ear = findEar(vertices, remaining)
            if (ear >= 0) {
                val size = remaining.size
                triangles.add(remaining[(ear + size - 1) % size])
                triangles.add(remaining[ear])
                triangles.add(remaining[(ear + 1) % size])
                remaining.removeAt(ear)
            } else {
                // No ear: the rest is degenerate (collinear or self-touching). A collinear vertex
                // adds no area and is dropped; else the first vertex is cut so the loop ends.
                val collinear = remaining.indices.firstOrNull { cross(vertices, remaining, it) == 0.0 }
                if (collinear != null) {
                    remaining.removeAt(collinear)
                } else {
                    val size = remaining.size
                    triangles.add(remaining[size - 1])
                    triangles.add(remaining[0])
                    triangles.add(remaining[1])
                    remaining.removeAt(0)
                }
            }
        }
        triangles.addAll(remaining)
        return ShortArray(triangles.size) { triangles[it].toShort() }
    }

    private fun signedArea(v: DoubleArray): Double {
        var area = 0.0
        val count = v.size / 2
        for (i in 0 until count) {
            val j = (i + 1) % count
            area += v[i * 2] * v[j * 2 + 1] - v[j * 2] * v[i * 2 + 1]
        }
        return area / 2
    }

    /**
     * Cross product of (current - previous) and (next - current); positive for a convex corner of
     * a counter-clockwise polygon.
     */
    private fun cross(v: DoubleArray, remaining: List<Int>, index: Int): Double {
        val size = remaining.size
        val p = remaining[(index + size - 1) % size]
        val c = remaining[index]
        val n = remaining[(index + 1) % size]
        return (v[c * 2] - v[p * 2]) * (v[n * 2 + 1] - v[c * 2 + 1]) -
                (v[c * 2 + 1] - v[p * 2 + 1]) * (v[n * 2] - v[c * 2])
    }

    private fun findEar(v: DoubleArray, remaining: List<Int>): Int {
        val size = remaining.size
        for (index in 0 until size) {
            if (cross(v, remaining, index) <= 0.0) continue
            val p = remaining[(index + size - 1) % size]
            val c = remaining[index]
            val n = remaining[(index + 1) % size]
            val containsOther = remaining.any { other ->
                other != p && other != c && other != n &&
                        inTriangle(v[other * 2], v[other * 2 + 1], v, p, c, n)
            }
            if (!containsOther) return index
        }
        return -1
    }

    /**
     * True when (x, y) is inside or on the edges of the counter-clockwise triangle (a, b, c).
     */
    private fun inTriangle(x: Double, y: Double, v: DoubleArray, a: Int, b: Int, c: Int): Boolean {
        fun side(i: Int, j: Int) = (v[j * 2] - v[i * 2]) * (y - v[i * 2 + 1]) - (v[j * 2 + 1] - v[i * 2 + 1]) * (x - v[i * 2])
        return side(a, b) >= 0 && side(b, c) >= 0 && side(c, a) >= 0
    }
}
