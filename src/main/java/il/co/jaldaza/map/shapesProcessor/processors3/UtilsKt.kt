/*
 * Samples points at fixed distances along a polyline. Every public wrapper delegates to the
 * private sequence-based splitPath, which walks consecutive point pairs and maps each sample
 * through a caller lambda. The directed variants attach the segment's angle. The scaled variants
 * multiply the path by scale before sampling and divide each result back.
 */
package il.co.jaldaza.map.shapesProcessor.processors3

import il.co.jaldaza.map.geometry.Point

fun splitPathDirected(
    path: List<Point>,
    offset: Double = 0.0,
    stride: Double,
) = splitPath(
    path.asSequence(), offset, stride
) { point, diff ->
    DirectedPoint(point, diff.angle())
}.toList()

fun splitPath(
    path: List<Point>,
    offset: Double,
    stride: Double,
) = splitPath(
    path.asSequence(), offset, stride
) { point, _ -> point }.toList()

/**
 * Returns a lazy Sequence rather than a list. Stride and offset are measured in scaled units, so
 * scale 2 with stride 10 spaces samples 5 apart in original units.
 */
fun splitPathOnScale(
    path: Sequence<Point>,
    offset: Double = 0.0,
    stride: Double,
    scale: Double,
) = splitPath(
    path.map { it * scale }, offset, stride
) { point, _ -> point / scale }

fun splitPathOnScaleDirected(
    path: Sequence<Point>,
    offset: Double = 0.0,
    stride: Double,
    scale: Double,
) = splitPath(
    path.map { it * scale },
    offset,
    stride
) { point, diff ->
    DirectedPoint(point / scale, diff.angle())
}

/**
 * Emits a point every [stride] along the path, starting at [offset],
 * carrying the remaining distance over from one segment to the next.
 */
private fun <T> splitPath(
    path: Sequence<Point>,
    offset: Double = 0.0,
    stride: Double,
    map: (point: Point, diff: Point) -> T,
) = sequence {
    var d = offset
    // A path with fewer than two points has no windows and emits nothing.
    path.windowed(2).forEach {
        val start = it[0]
        val diff = it[1] - start
        val value = diff.length()
        // Example with offset 0, stride 4, and segments of length 10 then 5. The first segment
        // emits at 0, 4 and 8, and d ends at 12-10=2. The second segment emits at 2, and d ends at
        // 6-5=1.
        while (d < value) {
            val p = start + diff * (d / value)
            yield(map(p, diff))
            d += stride
        }
        d -= value
    }
}
