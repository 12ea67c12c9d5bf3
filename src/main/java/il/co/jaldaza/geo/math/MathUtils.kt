package il.co.jaldaza.geo.math

import il.co.jaldaza.map.FloatRectangle
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

fun Float.floorMod(other: Float): Float {
    // Kotlin's % keeps the sign of the dividend, e.g. -30f % 360f is -30f, which becomes 330f here
    // for a positive other.
    val mod = this % other
    return if (mod >= 0f) {
        mod
    } else {
        mod + other
    }
}

fun Double.makeBetween(x1: Double, x2: Double): Double {
    // The bounds may be given in either order.
    val lower = min(x1, x2)
    val higher = max(x1, x2)
    return if (this > higher)
        higher
    else if (this < lower) {
        lower
    } else {
        this
    }
}

fun Float.makeBetween(x1: Float, x2: Float): Float {
    val lower = min(x1, x2)
    val higher = max(x1, x2)
    return if (this > higher)
        higher
    else if (this < lower) {
        lower
    } else {
        this
    }
}

fun length2(x: Double, y: Double): Double {
    return x * x + y * y
}

fun length2(x: Float, y: Float): Float {
    return x * x + y * y
}

// Projects (px, py) onto the line x + k1 * y + k2 = 0 through (x1, y1) and (x2, y2)
private fun closestPointOnStraightLine(
        px: Double, py: Double, x1: Double, y1: Double, x2: Double, y2: Double
): DoubleArray {
    return when {
        // A horizontal line: the projection keeps px and uses the line's y; this case also avoids
        // dividing by zero when computing k1.
        y1 == y2 -> doubleArrayOf(px, y1)
        x1 == x2 -> doubleArrayOf(x1, py)
        else -> {
            // The line is written as x + k1*y + k2 = 0; for example, through (0,0) and (1,1), k1 =
            // -1 and k2 = 0.
            val k1 = (x1 - x2) / (y2 - y1)
            val k2 = -x1 - k1 * y1
            val div = 1.0 + k1 * k1
            doubleArrayOf(
                    ((k1 * px - py) * k1 - k2) / div,
                    (-k1 * (k2 + px) + py) / div
            )
        }
    }
}

fun closestPointOnLineSegment(
        px: Double, py: Double, x1: Double, y1: Double, x2: Double, y2: Double
): DoubleArray {
    return closestPointOnStraightLine(px, py, x1, y1, x2, y2).apply {
        // Each coordinate is clamped separately to the segment's bounding box, so a projection
        // past an endpoint lands on that endpoint.
        this[0] = this[0].makeBetween(x1, x2)
        this[1] = this[1].makeBetween(y1, y2)
    }
}

/**
 * Calculates the distance in meters between two geographical points using the Haversine formula.
 *
 * The Haversine formula determines the great-circle distance between two points on a sphere given
 * their latitudes and longitudes, accounting for the curvature of the Earth.
 *
 * @param lat1 The latitude of the first point in degrees
 * @param lon1 The longitude of the first point in degrees
 * @param lat2 The latitude of the second point in degrees
 * @param lon2 The longitude of the second point in degrees
 * @return The distance between the two points in meters
 */
fun geoDistanceMeter(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    return geoDistanceMeter(lat1, lon1, 0.0, lat2, lon2, 0.0)
}

/**
 * Calculates the distance in meters between two geographical points using the Haversine formula,
 * combined with the altitude difference.
 *
 * The Haversine formula determines the great-circle distance between two points on a sphere given
 * their latitudes and longitudes, accounting for the curvature of the Earth.
 *
 * @param lat1 The latitude of the first point in degrees
 * @param lon1 The longitude of the first point in degrees
 * @param alt1 The altitude of the first point in meters
 * @param lat2 The latitude of the second point in degrees
 * @param lon2 The longitude of the second point in degrees
 * @param alt2 The altitude of the second point in meters
 * @return The distance between the two points in meters
 */
fun geoDistanceMeter(
        lat1: Double, lon1: Double, alt1: Double, lat2: Double, lon2: Double, alt2: Double
): Double {
    // Earth's radius in kilometers
    val earthRadius = 6371.0

    // Differences in coordinates, in radians
    val latDiff = (lat2 - lat1).toRadians()
    // Longitude differences above 180 degrees need no wrapping, because the sine squared of half
    // the difference has period 360.
    val lonDiff = (lon2 - lon1).toRadians()

    // Convert latitudes to radians
    val latRad1 = lat1.toRadians()
    val latRad2 = lat2.toRadians()

    // Haversine formula
    val a = sin(latDiff / 2) * sin(latDiff / 2) +
            cos(latRad1) * cos(latRad2) *
            sin(lonDiff / 2) * sin(lonDiff / 2)

    // atan2 is used instead of asin so values of a slightly above 1 from rounding do not produce
    // NaN.
    val c = 2 * atan2(sqrt(a), sqrt(1 - a))

    // The radius is in kilometers, so multiplying by 1000 gives meters.
    val distance = earthRadius * c * 1000
    val altDiff = alt1 - alt2
    // Horizontal and vertical distance are combined as legs of a right triangle, which is a flat
    // approximation.
    return sqrt(distance * distance + altDiff * altDiff)
}

fun degreesCloseTo(center: Float, value: Float): Float {
    // Returns the angle equivalent to value that lies within 180 degrees of center, e.g. center
    // 350 and value 10 gives 370.
    return center + degreesCloseToZero(value - center)
}

fun degreesCloseToZero(value: Float): Float {
    var degrees = value % 360f
    // The result is in [-180, 180); for example, 190 gives -170 and exactly 180 gives -180.
    if (degrees >= 180) {
        degrees -= 360
    } else if (degrees < -180) {
        degrees += 360f
    }

    return degrees
}

fun degreesPositive(value: Float): Float {
    val degrees = value % 360f
    return if (degrees >= 0) {
        degrees
    } else {
        degrees + 360f
    }
}

fun Float.toRadians(): Float {
    return this * (PI / 180.0).toFloat()
}

fun Double.toRadians(): Double {
    return this * (PI / 180.0)
}

fun Float.toDegrees(): Float {
    return this * (180.0 / PI).toFloat()
}

fun Double.toDegrees(): Double {
    return this * (180.0 / PI)
}

fun degreesFromRadians(rad: Float): Float {
    return rad.toDegrees()
}

fun lineContain(x1: Double, y1: Double, x2: Double, y2: Double, x: Double, y: Double, delta: Double): Boolean {
    if (x2 == x1) return abs((x - x1) / (y2 - y1)) < delta
    if (y2 == y1) return abs((y - y1) / (x2 - x1)) < delta
    val k1 = (y - y1) / (y2 - y1)
    val k2 = (x - x1) / (x2 - x1)
    return abs(k1 - k2) < delta
}

fun FloatRectangle.intersectsWithLine(x1: Double, y1: Double, x2: Double, y2: Double): Boolean {
    val top = top.toDouble()
    val bottom = bottom.toDouble()
    val left = left.toDouble()
    val right = right.toDouble()
    // Only the four edges are tested, so a segment lying entirely inside the rectangle returns
    // false.
    return lineSegmentsIntersect(left, top, right, top, x1, y1, x2, y2) ||
            lineSegmentsIntersect(left, bottom, right, bottom, x1, y1, x2, y2) ||
            lineSegmentsIntersect(left, top, left, bottom, x1, y1, x2, y2) ||
            lineSegmentsIntersect(right, top, right, bottom, x1, y1, x2, y2)
}

fun FloatRectangle.intersectsWithLine(x1: Float, y1: Float, x2: Float, y2: Float): Boolean {
    return intersectsWithLine(x1.toDouble(), y1.toDouble(), x2.toDouble(), y2.toDouble())
}

/**
 * Find orientation of the triple (p, q, r)
 *  0: collinear
 *  1: clockwise
 *  2: counterclockwise
 */
private fun orientation(px: Double, py: Double, qx: Double, qy: Double, rx: Double, ry: Double): Int {
    // This is the cross product of (q - p) and (r - q); its sign gives the turn direction.
    val k = (qy - py) * (rx - qx) - (qx - px) * (ry - qy)
    // Clock or counter clock wise or collinear
    return if (k == 0.0) {
        0
    } else {
        if (k > 0) 1 else 2
    }
}

/**
 * Check whether the line segment (p1, q1) intersects line segment (p2, q2)
 */
fun lineSegmentsIntersect(
        p1x: Double, p1y: Double, q1x: Double, q1y: Double,
        p2x: Double, p2y: Double, q2x: Double, q2y: Double
): Boolean {
    val o1 = orientation(p1x, p1y, q1x, q1y, p2x, p2y)
    val o2 = orientation(p1x, p1y, q1x, q1y, q2x, q2y)
    val o3 = orientation(p2x, p2y, q2x, q2y, p1x, p1y)
    val o4 = orientation(p2x, p2y, q2x, q2y, q1x, q1y)

    // Only proper crossings are detected; collinear or touching segments get orientation 0 and can
    // be missed.
    return o1 != o2 && o3 != o4
}
