/*
 * Adds an image id and image bounds, relative to the marker location, to the common style fields.
 * Instances are made only through Builder, usually through the companion build block.
 */
package il.co.jaldaza.map.shapes

import il.co.jaldaza.map.Rectangle

/**
 * Style of [MarkerShape]
 */
class MarkerStyle private constructor(builder: Builder) : MapStyle(builder, "Marker") {
    val imageId = builder.imageId

    /** The bounds of image relative to location - let (x, y) be relative coordinates inside bounds */
    val imageBounds = builder.imageBounds

    internal val growingEffect = builder.growingEffect

    class Builder : MapStyle.Builder(DrawingType.OnView) {
        /**
         * Exposes the protected drawingType setter; OnView is the default.
         */
        var markerDrawingType: DrawingType
            get() = drawingType
            set(value) {
                drawingType = value
            }

        internal var growingEffect: GrowingEffect? = null

        lateinit var imageId: String

        lateinit var imageBounds: Rectangle

        /**
         * Copies only the image fields; both lateinit fields of other must be assigned or access
         * throws.
         */
        fun set(other: Builder) {
            imageId = other.imageId
            imageBounds = other.imageBounds
        }

        /**
         * The constructor reads imageId and imageBounds, so both must be set first.
         */
        override fun build() = MarkerStyle(this)
    }

    companion object {
        fun build(action: Builder.() -> Unit) = Builder().apply(action).build()
    }
}
