/*
 * Records one pointer location in both view and map coordinates and tests it against click
 * rectangles. setView must be called first: it stores the projection, converts the view point to
 * map coordinates through MapViewProjection, and keeps both pairs. Before that, reading transform
 * throws. The two containment checks forward a ClickRectangle's anchor, bounds, rotation and scale
 * flag to the stored transform, one with the view point and one with the map point.
 */
package il.co.jaldaza.map.view

import il.co.jaldaza.map.FloatRectangle
import il.co.jaldaza.map.Rectangle
import il.co.jaldaza.map.geometry.toFloatRectangle
import il.co.jaldaza.map.matrices.MatricesCalculations

class MapPosition {
    var mapX: Double = 0.0
        private set

    var mapY: Double = 0.0
        private set

    var viewX: Float = 0f
        private set

    var viewY: Float = 0f
        private set

    private val tempDoubleArray = DoubleArray(2)

    private var _transform: MatricesCalculations? = null
    val transform: MatricesCalculations
        get() {
            _transform?.let { return it }
            throw IllegalStateException("transform is not initialized.")
        }

    fun setView(viewX: Float, viewY: Float, transform: MatricesCalculations) {
        _transform = transform
        (transform as MapViewProjection).viewToMap(viewX, viewY, tempDoubleArray).apply {
            val mapX = this[0]
            val mapY = this[1]
            this@MapPosition.viewX = viewX
            this@MapPosition.viewY = viewY
            this@MapPosition.mapX = mapX
            this@MapPosition.mapY = mapY
        }
    }

    interface Transform {
        fun isViewRectangleContainsViewPoint(
            rectX: Double,
            rectY: Double,
            relativeBounds: FloatRectangle,
            rotation: Float,
            isScaled: Boolean,
            checkX: Float,
            checkY: Float
        ): Boolean

        fun isMapRectangleContains(
            @Suppress("UNUSED_PARAMETER")
            rectX: Double, @Suppress("UNUSED_PARAMETER") rectY: Double,
            relativeBounds: Rectangle,
            rotation: Float,
            isScaled: Boolean,
            checkX: Double,
            checkY: Double
        ): Boolean
    }

    interface ClickRectangle {
        val px: Double
        val py: Double
        val rotation: Float
        val isScaled: Boolean
        val relativeBounds: Rectangle
    }

    /**
     * Bounds are converted to a FloatRectangle on every call, to match the Float view point.
     */
    fun isViewRectangleContainsViewPoint(clickRectangle: ClickRectangle): Boolean {
        return transform.isViewRectangleContainsViewPoint(
            clickRectangle.px, clickRectangle.py,
            clickRectangle.relativeBounds.toFloatRectangle(),
            clickRectangle.rotation, clickRectangle.isScaled,
            viewX, viewY
        )
    }

    /**
     * The map-space test passes the bounds as they are, with the Double map coordinates.
     */
    fun isMapRectangleContains(clickRectangle: ClickRectangle): Boolean {
        return transform.isMapRectangleContains(
            clickRectangle.px, clickRectangle.py,
            clickRectangle.relativeBounds,
            clickRectangle.rotation, clickRectangle.isScaled,
            mapX, mapY
        )
    }

}
