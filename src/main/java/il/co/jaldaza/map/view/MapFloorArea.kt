/*
 * Pairs a rectangle with the floor range it covers; the nested Area keeps the rectangle private
 * and exposes only an intersection test.
 */
package il.co.jaldaza.map.view

import il.co.jaldaza.map.Rectangle
import il.co.jaldaza.map.RectangleLike

class MapFloorArea private constructor(val area: Area, val range: IntRange) {
    constructor(rectangle: Rectangle, range: IntRange) : this(Area(rectangle), range)

    class Area(private val rectangle: Rectangle) {
        fun intersects(rectangle: RectangleLike): Boolean {
            return this.rectangle.intersects(rectangle)
        }
    }

}
