package il.co.jaldaza.map.geometry

/**
 * Narrowing to Float can lose precision on large or fine coordinates.
 */
fun Point.toFloatPoint() = FloatPoint(x.toFloat(), y.toFloat())

fun FloatPoint.toDoublePoint() = Point(x.toDouble(), y.toDouble())
