/*
 * Holds the drawing settings shared by every shape style, copied once from a mutable Builder when
 * a subclass passes it to this constructor. Zoom values pass through toZoomLevel() before the
 * builder stores them. After construction the style reports a min above max only as a printed
 * warning. typeName only feeds toString.
 */
package il.co.jaldaza.map.shapes

import il.co.jaldaza.map.ZoomLevel
import il.co.jaldaza.map.noFloor
import il.co.jaldaza.map.toZoomLevel

/**
 * Implementations of this class define how a [MapShape] is drawn on the map
 *
 *
 * Some properties are common to all types, and some are specific to the type
 */
abstract class MapStyle(builder: Builder, internal val typeName: String) {

    /**
     * May be any type or null; toString leaves it out when null.
     */
    val id = builder.id

    val name = builder.name

    val zIndex = builder.zIndex

    val minZoomLevel = builder.minZoomLevel
    val maxZoomLevel = builder.maxZoomLevel

    val drawingType = builder.drawingType

    internal val dynamicFloor = builder.dynamicFloor
    internal val dynamicFloorOpacity = builder.dynamicFloorOpacity

    abstract class Builder(drawingType: DrawingType) {
        open var drawingType: DrawingType = drawingType
            protected set

        var id: Any? = null
        var name = ""

        var zIndex = -1

        var minZoomLevel = ZoomLevel.min.toInt()
            set(value) {
                // Converting through toZoomLevel() and back means the stored Int is the converted
                // value, not necessarily the raw argument.
                field = value.toZoomLevel().toInt()
            }

        open var maxZoomLevel = ZoomLevel.max.toInt()
            set(value) {
                field = value.toZoomLevel().toInt()
            }

        /** see [MapStyle.dynamicFloor] */
        internal var dynamicFloor = noFloor

        /** see [MapStyle.dynamicFloorOpacity] */
        internal var dynamicFloorOpacity: Double = 0.5

        private fun set(builder: Builder) {
            drawingType = builder.drawingType
            id = builder.id
            name = builder.name
            zIndex = builder.zIndex
            minZoomLevel = builder.minZoomLevel
            maxZoomLevel = builder.maxZoomLevel
        }

        /**
         * Starts this builder from an existing style's common fields; zoom values go through the
         * converting setters again, and dynamicFloor and dynamicFloorOpacity are not copied.
         */
        fun setCommon(style: MapStyle) {
            drawingType = style.drawingType
            id = style.id
            name = style.name
            zIndex = style.zIndex
            minZoomLevel = style.minZoomLevel
            maxZoomLevel = style.maxZoomLevel
        }

        abstract fun build(): MapStyle
    }

    /**
     * Runs after the property initializers above, so the values read here are already copied from
     * the builder; construction continues after the warning.
     */
    init {
        if (minZoomLevel > maxZoomLevel)
            println("Warning: minZoomLevel ($minZoomLevel) >= maxZoomLevel ($maxZoomLevel) on $this")
    }

    /**
     * For example, typeName "Marker", id 7 and an empty name give "MarkerStyle{id=7}".
     */
    override fun toString(): String {
        val b = StringBuilder()
        b.append(typeName).append("Style{")
        if (id != null) b.append("id=").append(id)
        if (name.isNotEmpty()) b.append("name='").append(name).append("'")
        b.append("}")
        return b.toString()
    }
}
