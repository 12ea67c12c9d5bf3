/*
 * Holds either a Rectangle or a Point behind one type. The private constructor and two of
 * overloads limit the value to those, and fold applies the matching function.
 */
package il.co.jaldaza.map.geometry

import il.co.jaldaza.map.Rectangle

internal class RectangleOrPoint private constructor(private val value: Any) {

    companion object {
        fun of(value: Rectangle) = RectangleOrPoint(value)
        fun of(value: Point) = RectangleOrPoint(value)
    }

    fun <T> fold(ifRectangle: (Rectangle) -> T, ifPoint: (Point) -> T): T =
            when (value) {
                is Rectangle -> ifRectangle(value)
                is Point -> ifPoint(value)
                else -> throw Error("unexpected type for RectangleOrPoint: $value")
            }

}
