/*
 * Converts rectangles between double and float precision edge by edge, keeping left, top, right
 * and bottom in place; narrowing to float may round coordinates.
 */
package il.co.jaldaza.map.geometry

import il.co.jaldaza.map.FloatRectangle
import il.co.jaldaza.map.Rectangle

// region conversions

fun Rectangle.toFloatRectangle() =
        FloatRectangle(
                left.toFloat(),
                top.toFloat(),
                right.toFloat(),
                bottom.toFloat()
        )

fun FloatRectangle.toDoubleRectangle() =
        Rectangle(
                left.toDouble(),
                top.toDouble(),
                right.toDouble(),
                bottom.toDouble()
        )

// endregion
