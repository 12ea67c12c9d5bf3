/*
 * Bridges FloatRectangle and FloatPoint: corner and center points built from its fields, plus
 * offset and contains overloads that unpack a point into x and y.
 */
package il.co.jaldaza.map.geometry

import il.co.jaldaza.map.FloatRectangle

val FloatRectangle.leftTop: FloatPoint
    get() = FloatPoint(left, top)

val FloatRectangle.rightBottom: FloatPoint
    get() = FloatPoint(right, bottom)

val FloatRectangle.center: FloatPoint
    get() = FloatPoint(centerX, centerY)

infix fun FloatRectangle.offset(point: FloatPoint): FloatRectangle =
        offset(point.x, point.y)

operator fun FloatRectangle.contains(point: FloatPoint): Boolean =
        contains(point.x, point.y)
