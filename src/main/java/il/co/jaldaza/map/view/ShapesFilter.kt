/*
 * Decides, per rendering pass, which shapes are drawn. A shape must be visible at the current zoom
 * level, lie on the current floor or have no floor, and, if it has an intersection area, touch the
 * view and not overlap any area checked earlier in the same pass. Order therefore matters, and
 * earlier shapes win overlaps. reset must be called before each pass.
 */
package il.co.jaldaza.map.view

import il.co.jaldaza.map.Floor
import il.co.jaldaza.map.MutableRectangle
import il.co.jaldaza.map.ZoomLevel
import il.co.jaldaza.map.gl.ShapeData
import il.co.jaldaza.map.matrices.Matrices
import il.co.jaldaza.map.matrices.MatricesCalculations
import il.co.jaldaza.map.isVisibleOnZoomLevel
import il.co.jaldaza.map.noFloor

internal class ShapesFilter(private val renderMatrices: Matrices) {
    /**
     * Bumped on each reset and passed to IntersectionArea.update to identify the current pass.
     */
    private var renderCount = 0
    private val intersectionTransform = MatricesCalculations(renderMatrices)
    private val viewRectangle = MutableRectangle()

    private var zoomLevel: ZoomLevel = ZoomLevel.default
    private var floor: Floor = noFloor
    private val renderedClickAreas = ArrayList<IntersectionArea>()

    fun reset() {
        zoomLevel = renderMatrices.zoomLevel
        floor = renderMatrices.floor
        renderedClickAreas.clear()
        renderCount++
        viewRectangle.set(0.0,0.0, renderMatrices.viewWidth.toDouble(), renderMatrices.viewHeight.toDouble())
    }

    fun check(shape: ShapeData): Boolean {
        val filteringData = shape.filteringData
        if (!isVisibleOnZoomLevel(zoomLevel, filteringData.minZoomLevel, filteringData.maxZoomLevel)) return false
        val shapeFloor = filteringData.floor
        // Shapes with noFloor show on every floor; others only on the current floor.
        if (shapeFloor.notEqual(noFloor) && shapeFloor.notEqual(floor)) return false

        val intersectionArea = shape.intersectionArea
        if(intersectionArea != null) {
            intersectionArea.update(intersectionTransform, renderCount)
            if(!intersectionArea.intersectsView(viewRectangle)) return false
            val intersectionFound = checkIntersection(intersectionArea)
            // Added even when it overlaps, so a rejected shape's area still blocks shapes checked
            // after it.
            renderedClickAreas.add(intersectionArea)
            if (intersectionFound) return false
        }

        return true
    }

    private fun checkIntersection(intersectionArea: IntersectionArea): Boolean {
        for (i in renderedClickAreas.indices) {
            val other = renderedClickAreas[i]
            if (intersectionArea.intersectsOther(other)) return true
        }
        return false
    }
}
