/*
 * Holds a shape's render and uniform values as mutable properties with defaults, so one instance
 * can be filled and reused; reset() puts every property back to the value it starts with.
 */
package il.co.jaldaza.map.gl

import il.co.jaldaza.map.Color

open class MutableShapeRenderData: ShapeUniformData, ShapeRenderData {
    override var isOnGround = false
    override var rotation = 0f
    override var color: Color? = null
    override var color2: Color? = null
    override var opacityFactor = 1.0
    override var textureSizeS = 1.0
    override var textureSizeT = 1.0
    override var offsetScale = 1.0
    override var offsetStopColor1 = offsetNoStop
    override var offsetStopClipping = offsetNoStop
    override var positionX = 0.0
    override var positionY = 0.0
    override var shapeTexture: ShapeTexture? = null
    override var vertexData: VertexData2? = null

    /**
     * Assigns the same defaults as the declarations above, so a reset instance matches a new one;
     * a property added above needs a line here too.
     */
    fun reset() {
        isOnGround = false
        rotation = 0f
        color = null
        color2 = null
        textureSizeS = 1.0
        textureSizeT = 1.0
        offsetScale = 1.0
        offsetStopColor1 = offsetNoStop
        offsetStopClipping = offsetNoStop
        positionX = 0.0
        positionY = 0.0
        shapeTexture = null
        vertexData = null
        opacityFactor = 1.0
    }
}
