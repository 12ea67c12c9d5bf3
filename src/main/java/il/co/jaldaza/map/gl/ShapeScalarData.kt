/*
 * Declares a shape's scalar drawing values; position defaults to 0.0, while color2 and the
 * colour-stop and clipping offsets default to null.
 */
package il.co.jaldaza.map.gl

import il.co.jaldaza.map.Color
import il.co.jaldaza.map.shapes.ISize

interface ShapeScalarData {
    val positionX get() = 0.0
    val positionY get() = 0.0

    val rotation: Float

    val isOnGround: Boolean

    val color: Color
    val color2: Color? get() = null

    val offsetColor2: ISize? get() = null
    val offsetClipping: ISize? get() = null
    val offsetSize: ISize

}
