/*
 * Holds an immutable polygon look: fill, optional texture and its size, border settings and
 * z-order. Values go on the mutable Builder, often through the companion build block, and build()
 * passes it to the private constructor, which copies each one.
 */
package il.co.jaldaza.map.shapes

import il.co.jaldaza.map.Color

class PolygonStyle private constructor(builder: Builder) : MapStyle(builder, typeName = "Polygon") {
    val color: Color = builder.color
    val textureImageId: String? = builder.textureImageId
    val textureWidth: Double = builder.textureWidth
    val textureHeight: Double = builder.textureHeight

    val borderWidth: Size = builder.borderWidth
    val borderColor: Color = builder.borderColor
    val isBorderScaled: Boolean = builder.isBorderScaled
    val borderZIndex: Int = builder.borderZIndex

    class Builder : MapStyle.Builder(DrawingType.OnGround) {
        var color = Color.BLACK
        var textureImageId: String? = null
        var textureWidth: Double = 10.0
        var textureHeight: Double = 10.0

        var borderWidth = Size.zero()
        var borderColor = Color.BLACK
        var isBorderScaled = false
        /**
         * This is computed once, when the Builder is created, so setting zIndex later inside the
         * build block does not move borderZIndex.
         */
        var borderZIndex = zIndex + 1

        override fun build(): PolygonStyle {
            return PolygonStyle(this)
        }
    }

    companion object {
        fun build(fn: Builder.() -> Unit): PolygonStyle {
            val builder = Builder()
            builder.fn()
            return builder.build()
        }
    }
}
