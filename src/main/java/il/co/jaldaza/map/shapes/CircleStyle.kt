/*
 * Circle appearance: fill color, border width and color, and whether the border stays unscaled.
 * Its name defaults to "CircleStyle".
 */
package il.co.jaldaza.map.shapes

import il.co.jaldaza.map.Color

class CircleStyle(
    val color: Color,
    drawingType: DrawingType,
    val borderWidth: Double = 0.0,
    val borderColor: Color = Color.BLACK,
    val forceBorderUnscaled: Boolean = false,
    zValue: Int,
    name: String? = null,
) : MapStyle(
    MapStyleCommonParameters(
        0L,
        name ?: "CircleStyle",
        zValue,
        drawingType
    ),
    "Circle"
)
