/*
 * Converts points between map and view coordinates and tests points against rotated rectangles,
 * using the camera state and rotation-only matrices in Matrices. Camera translation and zoom are
 * applied here in doubles, while rotation and tilt come from float matrices. viewToMap retraces
 * mapToView's steps in reverse.
 */
package il.co.jaldaza.map.matrices

import il.co.jaldaza.map.FloatRectangle
import il.co.jaldaza.map.Rectangle
import il.co.jaldaza.map.geometry.Intersector
import il.co.jaldaza.map.view.MapPosition
import il.co.jaldaza.map.view.MapViewProjection

class MatricesCalculations(private val matrices: Matrices): MapPosition.Transform, MapViewProjection {

    private val transformations2D = Transformations2D()

    override fun isViewRectangleContainsViewPoint(rectX: Double, rectY: Double, relativeBounds: FloatRectangle, rotation: Float, isScaled: Boolean, checkX: Float, checkY: Float): Boolean {
        // View-space shapes are multiplied by the zoom scale when isScaled; otherwise they keep
        // their pixel size.
        val scale = if (isScaled) scaleForViewShapes(matrices) else 1.0
        val mapToTransform = mapToView(rectX, rectY)
        val (x, y) = mapToTransform
        val rx0 = x
        val ry0 = y
        return Intersector.isRelativeRectangleContains(relativeBounds, rotation, scale, checkX - rx0, checkY - ry0)
    }

    override fun isMapRectangleContains(rectX: Double, rectY: Double, relativeBounds: Rectangle, rotation: Float, isScaled: Boolean, checkX: Double, checkY: Double): Boolean {
        // Unscaled map shapes pass 1/scale to Intersector, for example 0.25 at scale 4; scaled
        // ones pass 1.0.
        val scale = if (isScaled) 1.0 else unscaleForGroundShapes(matrices)
        val isContains = Intersector.isRelativeRectangleContains(relativeBounds, rotation, scale, checkX - rectX, checkY - rectY)
        return isContains
    }

    /**
     * Removes the view offset; viewCenterToMap then undoes rotation and tilt, zoom and camera
     * position, in that order.
     */
    override fun viewToMap(viewX: Float, viewY: Float, array: DoubleArray, offset: Int): DoubleArray {
        val viewCenterX = viewX - matrices.viewOffsetX
        val viewCenterY = viewY - matrices.viewOffsetY
        return viewCenterToMap(viewCenterX, viewCenterY, array, offset)
    }


    private fun viewCenterToMap(x: Float, y: Float, out: DoubleArray, offset: Int): DoubleArray {
        // multiplyMV returns a shared buffer, so it is destructured at once; its w divide undoes
        // the tilt perspective.
        val (vcx, vcy) = transformations2D.multiplyMV(matrices.centerViewRotationOnlyMatrixInverse, x, y)
        // undo the scale and add the camera position
        val mapX = (vcx.toDouble() / matrices.scale) + matrices.cameraX
        val mapY = (vcy.toDouble() / matrices.scale) + matrices.cameraY
        out[offset+0] = mapX
        out[offset+1] = mapY
        return out
    }


    override fun mapToView(mapX: Double, mapY: Double, array: FloatArray, offset: Int): FloatArray {
        mapToViewCenter(mapX, mapY, array, offset)
        val viewOffsetX = matrices.viewOffsetX
        val viewOffsetY = matrices.viewOffsetY
        array[offset+0] += viewOffsetX
        array[offset+1] += viewOffsetY
        return array
    }

    private fun mapToViewCenter(x: Double, y: Double, array: FloatArray, offset: Int): FloatArray {
        val viewCenterX = (x - matrices.cameraX) * matrices.scale
        val viewCenterY = (y - matrices.cameraY) * matrices.scale
        // Only the small camera-relative value is converted to float before the rotation and tilt
        // matrix is applied.
        val (vx, vy) = transformations2D.multiplyMV(matrices.centerViewRotationOnlyMatrix, viewCenterX.toFloat(), viewCenterY.toFloat())

        array[offset+0] = vx
        array[offset+1] = vy
        return array
    }

}
