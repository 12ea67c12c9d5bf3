/*
 * Answers 2D hit tests and line queries: point in triangle or polygon, point in a rotated, scaled
 * rectangle, infinite-line intersection and nearest point on a segment. Every function is a
 * stateless calculation, so calls may come in any order.
 */
package il.co.jaldaza.map.geometry

import il.co.jaldaza.geo.math.toRadians
import il.co.jaldaza.map.FloatRectangle
import il.co.jaldaza.map.Rectangle
import kotlin.math.cos
import kotlin.math.sin

object Intersector {

    fun isPointInTriangle(p: FloatPoint, a: FloatPoint, b: FloatPoint, c: FloatPoint) =
        isPointInTriangle(p.x, p.y, a.x, a.y, b.x, b.y, c.x, c.y)

    /**
     * Returns true if the specified point is inside the triangle defined by a, b and c.
     */
    fun isPointInTriangle(px: Float, py: Float, ax: Float, ay: Float, bx: Float, by: Float, cx: Float, cy: Float): Boolean {
        // Shifts p so a is the origin; inside requires the a→c cross product to differ in sign
        // from the a→b one and the b→c one to match it, with zero counted as negative by the
        // strict > 0 tests.
        val px1 = px - ax
        val py1 = py - ay
        val side12 = (bx - ax) * py1 - (by - ay) * px1 > 0f
        if ((cx - ax) * py1 - (cy - ay) * px1 > 0f == side12) return false
        return (cx - bx) * (py - by) - (cy - by) * (px - bx) > 0f == side12
    }

    // ray casting test (even-odd rule)
    fun isPointInPolygon(pointsNotClosed: List<FloatPoint>, x: Float, y: Float): Boolean {
        val length = pointsNotClosed.size
        var isInside = false
        // Begins with the closing edge from the last vertex, so the list need not repeat its first
        // point; an empty list makes last() throw.
        var (xi1, yi1) = pointsNotClosed.last()
        var i = 0
        while (i < length) {
            val item = pointsNotClosed[i]
            val (xi2, yi2) = item
            // An edge counts when it straddles the horizontal line at y (half-open, so horizontal
            // edges are skipped and never divide by zero) and crosses it right of x; an odd count
            // means inside.
            if (
                ((yi1 <= y && y < yi2) || (yi2 <= y && y < yi1)) &&
                x < (xi2 - xi1) / (yi2 - yi1) * (y - yi1) + xi1
            ) {
                isInside = !isInside
            }
            i++
            xi1 = xi2
            yi1 = yi2
        }

        return isInside
    }

    fun isRelativeRectangleContains(relativeBounds: FloatRectangle, degrees: Float, scale: Double, x: Float, y: Float): Boolean {
        // rotates x,y by the given degrees and divides the result by scale
        val degreesRadians = degrees.toDouble().toRadians()
        // Rotates counterclockwise: at 90 degrees, (2, 0) becomes about (0, 2), and scale 2 turns
        // it into (0, 1) before the bounds test.
        val rotationX = (x * cos(degreesRadians) - y * sin(degreesRadians)) / scale
        val rotationY = (x * sin(degreesRadians) + y * cos(degreesRadians)) / scale

        return relativeBounds.contains(rotationX.toFloat(), rotationY.toFloat())
    }

    fun isRelativeRectangleContains(relativeBounds: Rectangle, degrees: Float, scale: Double, x: Double, y: Double): Boolean {
        // rotates x,y by the given degrees and divides the result by scale
        val degreesRadians = degrees.toDouble().toRadians()
        val rotationX = (x * cos(degreesRadians) - y * sin(degreesRadians)) / scale
        val rotationY = (x * sin(degreesRadians) + y * cos(degreesRadians)) / scale

        return relativeBounds.contains(rotationX, rotationY)
    }

    fun isPointInPolygon(pointsNotClosed: List<FloatPoint>, x: Double, y: Double, polygonOffsetX: Double, polygonOffsetY: Double): Boolean {
        val length = pointsNotClosed.size
        var isInside = false
        // Same even-odd test as above, with every vertex shifted by the offsets and compared in
        // Double.
        val (first, second) = pointsNotClosed.last()

        var xi2e = first + polygonOffsetX
        var yi2e = second + polygonOffsetY

        var i = 0
        while (i < length) {
            val item = pointsNotClosed[i]
            val (newXi, newYi) = item

            val xi = newXi.toDouble()
            val yi = newYi.toDouble()

            val xie = xi + polygonOffsetX
            val yie = yi + polygonOffsetY

            if (
                ((yi2e <= y && y < yie) || (yie <= y && y < yi2e)) &&
                x < (xie - xi2e) / (yie - yi2e) * (y - yi2e) + xi2e
            ) {
                isInside = !isInside
            }
            i++
            xi2e = xie
            yi2e = yie
        }

        return isInside
    }

    fun linesIntersect(x1: Double, y1: Double, x2: Double, y2: Double,
                       x3: Double, y3: Double, x4: Double, y4: Double): Boolean {
        // True whenever the infinite lines are not parallel; segment end points do not limit the
        // answer.
        val d1 = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1)
        return d1 != 0.0
    }

    fun linesIntersection(x1: Float, y1: Float, x2: Float, y2: Float,
                          x3: Float, y3: Float, x4: Float, y4: Float): FloatPoint? {
        val d1 = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1)
        if (d1 == 0f) {
            return null
        }

        // ua is the parameter along the first line, unclamped: (0,0)-(2,2) against (0,2)-(2,0)
        // gives d1 = -8, ua = 0.5 and the point (1,1).
        val ua = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3)) / d1
        return FloatPoint(x1 + ua * (x2 - x1), y1 + ua * (y2 - y1))
    }

    fun linesIntersection(l0p0: FloatPoint, l0p1: FloatPoint, l1p0: FloatPoint, l1p1: FloatPoint): FloatPoint? =
        linesIntersection(l0p0.x, l0p0.y, l0p1.x, l0p1.y, l1p0.x, l1p0.y, l1p1.x, l1p1.y)

    fun linesIntersect(x1: Float, y1: Float, x2: Float, y2: Float,
                       x3: Float, y3: Float, x4: Float, y4: Float): Boolean {
        val d1 = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1)
        return d1 != 0.0f
    }

    fun nearestSegmentPoint(startX: Float, startY: Float, endX: Float, endY: Float, pointX: Float, pointY: Float): FloatPoint {
        val dx = endX - startX
        val dy = endY - startY
        val det = dx * dx + dy * dy
        // A zero-length segment returns its start instead of dividing by zero.
        if (det == 0f) {
            return FloatPoint(startX, startY)
        }

        // Segment (0,0)-(10,0) with point (5,3) gives u = 0.5 and (5,0); point (-2,1) gives u =
        // -0.2, clamped to the start.
        val u = ((pointX - startX) * dx + (pointY - startY) * dy) / det
        return when {
            u < 0 -> FloatPoint(startX, startY)
            u > 1 -> FloatPoint(endX, endY)
            else -> FloatPoint(startX + u * dx, startY + u * dy)
        }
    }

    // fraction along the segment of the projected point, not clamped
    fun nearestSegmentPointFraction(startX: Float, startY: Float, endX: Float, endY: Float, pointX: Float, pointY: Float): Float {
        val dx = endX - startX
        val dy = endY - startY
        val det = dx * dx + dy * dy
        // Same projection as nearestSegmentPoint without clamping; a zero-length segment yields 0.
        if (det == 0f) {
            return 0f
        }

        return ((pointX - startX) * dx + (pointY - startY) * dy) / det
    }
}
