/*
 * Holds mutable scalar drawing settings for one shape and copies them into a
 * MutableShapeRenderData each time applyTo runs. Offsets kept as ISize are resolved against the
 * current screen's scale at that moment, so one builder yields different offset values at
 * different scales.
 */
package il.co.jaldaza.map.gl

import il.co.jaldaza.map.Color
import il.co.jaldaza.map.noFloor
import il.co.jaldaza.map.shapes.ISize
import il.co.jaldaza.map.shapes.MapStyle
import il.co.jaldaza.map.shapes.Size

internal class ScalarDataBuilder(style: MapStyle, color: Color?) : UniformUpdate {
    var description: Any? = style
    var floor = noFloor
    var isOnGround = style.drawingType.isOnGround()

    var positionX = 0.0
    var positionY = 0.0
    var rotation = 0f

    var color = color
    var color2: Color? = null

    var offsetClipping: ISize? = null
    var offsetColor2: ISize? = null
    var offsetSize: ISize = Size.one()

    override fun applyTo(uniforms: MutableShapeRenderData, screen: ShapeUpdateScreen) {
        val scale = screen.scale

        uniforms.isOnGround = isOnGround
        uniforms.rotation = rotation
        uniforms.color = color
        uniforms.color2 = color2
        uniforms.offsetScale = offsetSize.at(scale)
        // A null second-colour or clipping offset becomes offsetNoStop (positive infinity), so the
        // shader's stop test never passes it.
        uniforms.offsetStopColor1 = offsetColor2?.at(scale) ?: offsetNoStop
        uniforms.offsetStopClipping = offsetClipping?.at(scale) ?: offsetNoStop
        uniforms.positionX = positionX
        uniforms.positionY = positionY
    }
}
