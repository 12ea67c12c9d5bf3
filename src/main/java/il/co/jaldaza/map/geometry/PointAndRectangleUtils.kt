package il.co.jaldaza.map.geometry

import il.co.jaldaza.map.FloatRectangle
import il.co.jaldaza.map.Rectangle
import kotlin.math.max

/**
 * Single pass tracking extremes; an empty iterable leaves +∞ as minimums and -∞ as maximums, and
 * these reach FloatRectangle without the point-count check the Point version has.
 */
fun boundsRectangleOf(points: Iterable<FloatPoint>): FloatRectangle {
    var minX = Float.POSITIVE_INFINITY
    var minY = Float.POSITIVE_INFINITY
    var maxX = Float.NEGATIVE_INFINITY
    var maxY = Float.NEGATIVE_INFINITY
    points.forEach { (x, y) ->
        if (x < minX) minX = x
        if (y < minY) minY = y
        if (x > maxX) maxX = x
        if (y > maxY) maxY = y
    }
    return FloatRectangle(minX, minY, maxX, maxY)
}

/**
 * Both overloads take an Iterable that erases to the same JVM type, so this one needs its own JVM
 * name to avoid a signature clash.
 */
@JvmName("boundsRectangleOf_2")
fun boundsRectangleOf(points: Iterable<Point>): Rectangle =
        boundsRectangleOfArray(points).let { (minX, minY, maxX, maxY) ->
            Rectangle(minX, minY, maxX, maxY)
        }

fun boundsRectangleArrayOf(points: Iterable<Point>): DoubleArray =
        boundsRectangleOfArray(points)

private fun boundsRectangleOfArray(points: Iterable<Point>): DoubleArray {
    var minX = Double.POSITIVE_INFINITY
    var minY = Double.POSITIVE_INFINITY
    var maxX = Double.NEGATIVE_INFINITY
    var maxY = Double.NEGATIVE_INFINITY
    var count = 0
    points.forEach { (x, y) ->
        if (x < minX) minX = x
        if (y < minY) minY = y
        if (x > maxX) maxX = x
        if (y > maxY) maxY = y
        count++
    }
    // Counts points, not distinct ones: two equal points pass and give a zero-size box.
    if (count < 2)
        throw IllegalArgumentException("At least 2 points are needed for defining bounds-rectange.")
    return doubleArrayOf(minX, minY, maxX, maxY)
}

fun meanOf(points: Iterable<FloatPoint>): FloatPoint {
    var sumX = 0f
    var sumY = 0f
    var count = 0
    points.forEach { (x, y) ->
        sumX += x
        sumY += y
        count++
    }

    // With no points count is 0, and 0f / 0 gives NaN for both coordinates.
    return FloatPoint(sumX / count, sumY / count)
}

private fun rectangleByRadius(x: Float, y: Float, radius: Float): FloatRectangle =
        FloatRectangle(
                x - radius,
                y - radius,
                x + radius,
                y + radius
        )

/**
 * Square of side 2 * radius centered on the point; e.g. (1, 2) with radius 3 gives left -2, top
 * -1, right 4, bottom 5.
 */
fun rectangleByRadius(point: FloatPoint, radius: Float): FloatRectangle =
        rectangleByRadius(point.x, point.y, radius)

fun rectangleOfCircleOf(rectangle: FloatRectangle): FloatRectangle {
    // Half the longer side, so width 4 and height 2 give radius 2 and a 4 × 4 square about the
    // same center.
    val radius = max(rectangle.width, rectangle.height) / 2
    return rectangleByRadius(rectangle.centerX, rectangle.centerY, radius)
}

// region FloatArray <-> List<FloatPoint>

private fun List<FloatArray>.toPoints(): List<FloatPoint> =
        map { coordinates ->
            if (coordinates.size != 2)
                throw IllegalArgumentException("all arrays have to be of size 2")
            FloatPoint(coordinates[0], coordinates[1])
        }

fun FloatArray.toPoints(): List<FloatPoint> {
    require(size % 2 == 0) { "Te size of array must be even." }
    return (0 until size / 2).map { i ->
        FloatPoint(this[i * 2], this[i * 2 + 1])
    }
}

/**
 * Live view with nothing copied: each get builds a new FloatPoint from the array's current values,
 * so later writes show through. Evenness is checked only once, at creation.
 */
fun FloatArray.asPoints(): List<FloatPoint> =
        object : AbstractList<FloatPoint>() {
            private val array = this@asPoints

            init {
                require(array.size % 2 == 0) { "Te size of array must be even." }
            }

            override val size: Int
                get() = array.size / 2

            override fun get(index: Int): FloatPoint =
                    FloatPoint(array[index * 2], array[index * 2 + 1])
        }

fun List<FloatPoint>.toFloatArray(): FloatArray =
        FloatArray(size * 2) { i ->
            val (x, y) = get(i / 2)
            // Even indices take the x and odd indices the y of point i / 2; e.g. [(1, 2), (3, 4)]
            // becomes [1, 2, 3, 4].
            if (i % 2 == 0) x else y
        }

// endregion

// region DoubleArray <--> List<Point>

fun DoubleArray.toDoublePoints(): List<Point> {
    require(size % 2 == 0) { "Te size of array must be even." }
    return (0 until size / 2).map { i ->
        Point(this[i * 2], this[i * 2 + 1])
    }
}

fun List<Point>.toDoubleArray(): DoubleArray = DoubleArray(size * 2) { i ->
    val (x, y) = get(i / 2)
    if (i % 2 == 0) x else y
}

// endregion

private fun Sequence<FloatPoint>.toFloatArray(pointsCount: Int): FloatArray {
    val array = FloatArray(pointsCount * 2)
    var index = 0
    for ((x, y) in this) {
        array[index * 2 + 0] = x
        array[index * 2 + 1] = y
        index++
        require(index <= pointsCount) { "The sequence is larger than pointsCount." }
    }
    // A shorter sequence is rejected rather than leaving zeros at the end of the array.
    require(index == pointsCount) { "The size of sequence is less than the pointsCount." }
    return array
}

private fun Iterable<FloatArray>.flatten(): FloatArray = toList().flatten()

private fun Collection<FloatArray>.flatten(): FloatArray {
    val list = map { it }

    val size = list.sumBy { it.size }
    return FloatArray(size).also {
        var cur = 0
        for (array in list) {
            for (float in array) {
                it[cur++] = float
            }
        }
    }
}

private fun <T> Collection<T>.flatMap(f: (T) -> FloatArray): FloatArray = map(f).flatten()


/**
 * The point at ([Rectangle.centerX], [Rectangle.centerY]).
 */
inline val Rectangle.center: Point
    get() = Point(centerX, centerY)
