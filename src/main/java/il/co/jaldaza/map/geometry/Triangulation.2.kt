package il.co.jaldaza.map.geometry

import il.co.jaldaza.geo.math.toRadians
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin
import kotlin.sequences.Sequence
import kotlin.sequences.sequence

fun units(startAngle: Float, endAngle: Float): Sequence<Point> {
    return sequence {
        // One segment per 30 degrees of sweep, rounded up: 0 to 90 gives 3, 0 to 100 gives 4.
        val totalPoints = ceil((endAngle - startAngle) / 360f * 12).toInt()
        val pointCount = totalPoints
        val delta = (endAngle - startAngle) / pointCount.toFloat()
        // Inclusive range yields one more point than segments, so both end angles are emitted.
        for (i in 0..pointCount) {
            val angle = startAngle + delta * i
            yield(unitOfAngle(angle))
        }
    }
}

private fun unitOfAngle(a: Float): Point {
    val radians = toRadians(a.toDouble())
    return Point(cos(radians), sin(radians))
}

/**
 * Returns a unit vector normal to this one.
 * @param turn Direction of normal line, non-negative values mean clock-wise, negative values counter clock-wise.
 * @return the normal unit vector
 */
fun Point.normal(turn: Int): Point {
    val L = this.length()
    return if (turn >= 0)
        Point(-this.y / L, this.x / L).normalized()
    else
        Point(this.y / L, -this.x / L).normalized()
}

/**
 * Same rotation as normal with turn >= 0, without the normalized() call.
 */
fun Point.normalPositive(): Point {
    val L = this.length()
    return Point(-this.y / L, this.x / L)
}

fun Point.normalNegative(): Point {
    val L = this.length()
    return Point(this.y / L, -this.x / L)
}
