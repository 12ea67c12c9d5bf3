/*
 * Holds a fixed x, y pair and converts it to a Point on first asPoint call, caching it so later
 * calls return that instance; building from a Point reuses it.
 */
package il.co.jaldaza.map.geometry

class MapPoint private constructor(
    val x: Double,
    val y: Double,
    private var point: Point? = null
) {
    constructor(x: Double, y: Double) : this(x, y, null)

    constructor(point: Point) : this(point.x, point.y, point)

    fun asPoint(): Point {
        return point ?: Point(x, y).also { point = it }
    }

    operator fun component1(): Double = x

    operator fun component2(): Double = y

    override fun toString(): String {
        return "MapPoint($x, $y)"
    }
}
