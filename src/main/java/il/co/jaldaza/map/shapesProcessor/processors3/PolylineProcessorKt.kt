/*
 * Style helpers: markers draw one z level above their line, and the body width is what remains
 * after subtracting the border on both sides.
 */
@file:JvmName("PolylineProcessorKt")

package il.co.jaldaza.map.shapesProcessor.processors3

import il.co.jaldaza.map.shapes.ISize
import il.co.jaldaza.map.shapes.PolylineStyle

internal fun PolylineStyle.getMarkerZIndex() = zIndex + 1

fun PolylineStyle.getBodyWidth(): ISize =
    if (borderWidth.sign == 0)
        width
    else
        bodyWidth(width, borderWidth)

fun bodyWidth(width: ISize, borderWidth: ISize): ISize = object : ISize {
    override fun at(scale: Double) = (width.at(scale) - (borderWidth.at(scale)) * 2).coerceAtLeast(0.0)
}
