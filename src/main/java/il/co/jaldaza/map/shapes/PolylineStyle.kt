/*
 * Defines the immutable look of a map line: width, color, border, texture, z-order, marker strips
 * for arrows and signs, and optional fragment spacing. A mutable Builder collects the values one
 * at a time, through the companion build block, or by copying an existing style with set().
 * build() then passes the Builder to the private constructor, whose init rejects negative widths
 * and texture length. Sizes are Size values, so each can stay fixed or follow the map scale.
 */
package il.co.jaldaza.map.shapes

import il.co.jaldaza.map.Color
import il.co.jaldaza.map.Rectangle
import il.co.jaldaza.map.ZoomLevel

class PolylineStyle private constructor(builder: Builder) : MapStyle(builder, typeName = "Polyline") {
    val width: Size = builder.width
    val color: Color = builder.color

    val borderWidth: Size = builder.borderWidth
    val borderColor: Color = builder.borderColor

    val textureIncludesBorder: Boolean = builder.textureIncludesBorder

    val textureImageId: String? = builder.textureImageId
    val textureLength: Size = builder.textureLength

    /**
     * When the builder leaves borderZIndex null, the border is drawn one level under the line, so
     * a zIndex of 5 gives 4.
     */
    val borderZIndex: Int = builder.borderZIndex ?: zIndex - 1
    val arrowsMarker: PolylineMarker? = builder.arrowsMarker
    val signsMarker: PolylineMarker? = builder.signsMarker
    val fragments: FragmentsSetting? = builder.fragments

    init {
        // A sign of zero passes, so zero-width lines and borders are allowed and only negative
        // sizes throw.
        if (width.sign < 0) throw IllegalArgumentException("Illegal parameter width: $width ")
        if (borderWidth.sign < 0) throw IllegalArgumentException("Illegal parameter borderWidth: $borderWidth ")

        if (textureLength.sign < 0) throw IllegalArgumentException("Illegal parameter textureLength: $textureLength")
    }

    data class PolylineMarker(
            val imageId: String?,
            /**
             * Image or marker dimensions.
             */
            val imageBounds: Rectangle,
            /**
             * Distance between markers or arrows along the line.
             */
            val stride: Double,
            /**
             * Distance from start of line to first marker
             */
            val offset: Double = 0.0,
            /**
             * First zoom level where markers will appear
             */
            val minZoomLevel: Int = ZoomLevel.min.toInt(),
            /**
             * Last zoom level where markers will appear
             */
            val maxZoomLevel: Int = ZoomLevel.max.toInt()
    )

    /**
     * Code outside the module cannot construct this directly; it gets one through fragmentsEnabled
     * or from an existing style.
     */
    data class FragmentsSetting internal constructor(
            internal val stride: ISize)

    class Builder() : MapStyle.Builder(DrawingType.OnGround) {
        var width = Size.fixed(10.0)
        var color = Color.BLACK
        var borderWidth = Size.zero()
        var borderColor = Color.BLACK
        var textureIncludesBorder = true

        var textureImageId: String? = null
        var textureLength: Size = Size.fixed(10.0)

        var borderZIndex: Int? = null

        var arrowsMarker: PolylineMarker? = null
        var signsMarker: PolylineMarker? = null

        var fragments: FragmentsSetting? = null
        var fragmentsEnabled: Boolean
            get() = fragments != null
            set(value) {
                fragments = if (value) {
                    // The lambda reads the builder's width each time a stride is requested, so it
                    // follows later width changes. A width of 8 at some scale gives a stride of 12
                    // there.
                    FragmentsSetting(ISize { width.at(it) * 1.5 })
                } else {
                    null
                }
            }

        // the first flag is always forced on; only the scaling is taken from the caller
        @Deprecated("use isScaled")
        override var drawingType: DrawingType
            get() = super.drawingType
            set(value) {
                super.drawingType = DrawingType(true, value.isScaled())
            }

        @Deprecated("use Size functions")
        var isScale: Boolean
            get() = super.drawingType.isScaled()
            set(value) {
                super.drawingType = DrawingType(true, value)
            }

        // todo! beware of pointer to builder, copy the sizes
        fun set(style: PolylineStyle) {
            width = style.width
            color = style.color
            borderWidth = style.borderWidth
            borderColor = style.borderColor
            textureIncludesBorder = style.textureIncludesBorder

            textureImageId = style.textureImageId
            textureLength = style.textureLength

            // This copies the already resolved value, so the border z stays fixed. A source with
            // zIndex 4 passes 3, and a later zIndex change leaves it at 3.
            borderZIndex = style.borderZIndex

            arrowsMarker = style.arrowsMarker
            signsMarker = style.signsMarker

            // The same FragmentsSetting object is shared, and its stride still reads width from
            // the builder that first created it.
            fragments = style.fragments

            setCommon(style)
        }

        override fun build(): PolylineStyle {
            return PolylineStyle(this)
        }
    }

    companion object {
        fun build(fn: Builder.() -> Unit): PolylineStyle {
            val builder = Builder()
            builder.fn()
            return builder.build()
        }
    }

}
