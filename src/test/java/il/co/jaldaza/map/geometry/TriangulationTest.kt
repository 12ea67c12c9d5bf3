/*
 * Tests that triangulatePolygon returns a flat list of index triples, n − 2 triangles for n
 * points, whose triangles are non-degenerate, lie inside the polygon and add up to its area. It
 * also checks that fewer than three points are rejected.
 */
package il.co.jaldaza.map.geometry

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.abs

class TriangulationTest {

    /**
     * Half the cross product, which is signed and positive for counter-clockwise corners, so
     * callers take abs.
     */
    private fun area(a: Point, b: Point, c: Point) = (b - a).cross(c - a) / 2

    /** Even-odd ray casting. */
    private fun inside(p: Point, polygon: List<Point>): Boolean {
        var inside = false
        for (i in polygon.indices) {
            val a = polygon[i]
            val b = polygon[(i + 1) % polygon.size]
            // Only edges that straddle the horizontal line through p are counted, which also keeps
            // horizontal edges out of the division; each crossing to the right of p flips the
            // result.
            if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) inside = !inside
        }
        return inside
    }

    @Test
    fun concavePolygonIsSplitIntoTrianglesCoveringExactlyItsArea() {
        // An "L" given clockwise (negative area), with its reflex corner at (1, 1); a fan from the
        // first point would cover the notch.
        val polygon = listOf(
            Point(1.0, 3.0), Point(1.0, 1.0), Point(3.0, 1.0),
            Point(3.0, 0.0), Point(0.0, 0.0), Point(0.0, 3.0),
        )

        val indices = Triangulation.triangulatePolygon(polygon)

        // Six points give 4 triangles, so 12 indices.
        assertEquals((polygon.size - 2) * 3, indices.size)
        var total = 0.0
        for (t in indices.indices step 3) {
            val (a, b, c) = (0..2).map { polygon[indices[t + it].toInt()] }
            val triangleArea = abs(area(a, b, c))
            assertTrue("degenerate triangle ${indices.toList()}", triangleArea > 0)
            val centroid = Point((a.x + b.x + c.x) / 3, (a.y + b.y + c.y) / 3)
            // A triangle spanning the notch would have its centroid outside the polygon and fail
            // this check.
            assertTrue("triangle $a $b $c leaves the polygon", inside(centroid, polygon))
            total += triangleArea
        }
        // The L is a 3 × 3 square less a 2 × 2 notch: 9 − 4 = 5.
        assertEquals(5.0, total, 1e-9)
    }

    @Test
    fun fewerThanThreePointsIsRejected() {
        val error = assertThrows(IllegalArgumentException::class.java) {
            Triangulation.triangulatePolygon(listOf(Point(0.0, 0.0), Point(1.0, 1.0)))
        }
        assertTrue(error.message!!.contains("points count is 2"))
    }
}
