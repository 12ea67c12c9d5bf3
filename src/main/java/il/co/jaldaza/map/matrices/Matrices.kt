/*
 * Derives the map transforms from a CameraPosition. setBy stores the camera target in map
 * coordinates along with the view size, offset, tilt, zoom and floor. It then rewrites
 * preallocated matrices in place and ends with the map-to-view matrix mMatrix, its inverse and the
 * visible map bounds. Readers such as MatricesCalculations see whatever the last setBy call left.
 */
package il.co.jaldaza.map.matrices

import il.co.jaldaza.map.CameraPosition
import il.co.jaldaza.map.Floor
import il.co.jaldaza.map.MapProjection
import il.co.jaldaza.map.ZoomLevel
import il.co.jaldaza.map.asRectangleLike
import il.co.jaldaza.map.geometry.Matrix
import il.co.jaldaza.map.noFloor

/**
 * Map transformations calculated according to the given [CameraPosition]
 */
class Matrices {

    var cameraX = 0.0
    var cameraY = 0.0

    private var tilt = 0f // The angle of the camera from the nadir (directly facing the Earth)
    var viewOffsetX = 0f
        private set
    var viewOffsetY = 0f
        private set
    var viewWidth = 0f
        private set
    var viewHeight = 0f
        private set

    /**
     * Orthographic projection from view pixels to clip space, measured from the view offset with y
     * growing downward; exposed as viewGLMatrix.
     */
    val vpMatrix = floatArrayForMatrix()
    val mMatrix = floatArrayForMatrix()
    val mMatrixInverse = floatArrayForMatrix()

    var scale = 1.0
        private set

    var zoomLevel = ZoomLevel.default
        private set

    /**
     * Holds [left, top, right, bottom] of the map area covered by the view; viewBoundsOnMap wraps
     * this same array.
     */
    private val viewBoundsOnMapArray = FloatArray(4)
    val viewBoundsOnMap = viewBoundsOnMapArray.asRectangleLike()

    private val tempDoubleArray = DoubleArray(2)
    private val calculate_transformations = Transformations2D()

    val mapCenterMatrix = floatArrayForMatrix()
    val centerCameraMatrix = floatArrayForMatrix()
    val centerViewMatrix = floatArrayForMatrix()
    val centerCameraRotationOnlyMatrix = floatArrayForMatrix()
    val centerViewRotationOnlyMatrix = floatArrayForMatrix()
    val centerViewRotationOnlyMatrixInverse = floatArrayForMatrix()
    val cameraViewMatrix = floatArrayForMatrix()

    val viewGLMatrix: FloatArray get() = vpMatrix

    var floor = noFloor
        private set

    fun setBy(cameraPosition: CameraPosition, mapProjection: MapProjection) {
        val viewWidth_ = cameraPosition.viewWidth.toFloat()
        val viewHeight_ = cameraPosition.viewHeight.toFloat()
        val viewOffsetX_ = cameraPosition.viewOffsetX.toFloat()
        val viewOffsetY_ = cameraPosition.viewOffsetY.toFloat()

        val mapPoint = mapProjection.locationToMap(
                cameraPosition.targetLat, cameraPosition.targetLng,
                tempDoubleArray
        )

        val mapX = mapPoint[0]
        val mapY = mapPoint[1]

        val rotation = cameraPosition.rotation
        val scale = cameraPosition.zoom

        cameraX = mapX
        cameraY = mapY
        viewOffsetX = viewOffsetX_
        viewOffsetY = viewOffsetY_
        viewWidth = viewWidth_
        viewHeight = viewHeight_
        tilt = cameraPosition.tilt
        this.scale = scale
        zoomLevel = ZoomLevel.beforeScale(scale)
        floor = Floor(cameraPosition.floor)

        ////////////////////////////
        Matrix.orthoM(
                vpMatrix, 0,
                -viewOffsetX_, viewWidth_ - viewOffsetX_,
                viewHeight_ - viewOffsetY_, -viewOffsetY_,
                -1f, 1f
        )
        ////////////////////////////
        Matrix.setIdentityM(cameraViewMatrix, 0)
        val viewDominantSideLen = maxOf(viewWidth_, viewHeight_)
        // With near D/2, sides of ±0.5 and a shift of D, a point on the z=0 plane keeps its x and
        // y after the w divide when tilt is 0. For D = 800 that gives near 400, far 3200, depth
        // 800, x_clip = 800x and w = 800.
        Matrix.frustumM(
                cameraViewMatrix, 0,
                -0.5f, 0.5f, -0.5f, 0.5f,
                viewDominantSideLen / 2, viewDominantSideLen * 4f
        )
        Matrix.translateM(cameraViewMatrix, 0, 0f, 0f, -viewDominantSideLen)
        // Points are tilted about the x axis first, then pushed to depth D, then projected, so
        // tilt adds perspective around the view center.
        Matrix.rotateM(cameraViewMatrix, 0, tilt, 1f, 0f ,0f)
        ////////////////////////////
        Matrix.setIdentityM(mapCenterMatrix, 0)
        Matrix.translateM(mapCenterMatrix, 0, -mapX.toFloat(), -mapY.toFloat(), 0f)
        ////////////////////////////
        Matrix.setRotateM(centerCameraMatrix, 0, rotation, 0f, 0f, 1f)
        // The scale is post-multiplied, so points are scaled first and rotated second.
        Matrix.scaleM(centerCameraMatrix, 0, scale.toFloat(), scale.toFloat(), 1f)

        Matrix.setRotateM(centerCameraRotationOnlyMatrix, 0, rotation, 0f, 0f, 1f)
        ////////////////////////////
        // Calculate camera
        Matrix.multiplyMM(centerViewMatrix, 0, cameraViewMatrix, 0, centerCameraMatrix, 0)
        // The same chain without zoom scale; MatricesCalculations applies scale separately in
        // doubles and uses this matrix and its inverse.
        Matrix.multiplyMM(centerViewRotationOnlyMatrix, 0, cameraViewMatrix, 0, centerCameraRotationOnlyMatrix, 0)
        checkInverted(Matrix.invertM(centerViewRotationOnlyMatrixInverse, 0, centerViewRotationOnlyMatrix, 0), "centerViewRotationOnlyMatrixInverse")
        ////////////////////////////
        Matrix.setIdentityM(mMatrix, 0)
        Matrix.translateM(mMatrix, 0, viewOffsetX_, viewOffsetY_, 0f)
        // mMatrix ends as offset * centerView * mapCenter. A map point is centered on the camera,
        // scaled and rotated, tilted, then shifted into view pixels.
        Matrix.multiplyMM(mMatrix, 0, mMatrix, 0, centerViewMatrix, 0)
        Matrix.multiplyMM(mMatrix, 0, mMatrix, 0, mapCenterMatrix, 0)
        checkInverted(Matrix.invertM(mMatrixInverse, 0, mMatrix, 0), "mMatrix")

        viewBoundsOnMapArray[0] = 0f
        viewBoundsOnMapArray[1] = 0f
        viewBoundsOnMapArray[2] = viewWidth_
        viewBoundsOnMapArray[3] = viewHeight_
        // The view rectangle (0,0)-(viewWidth,viewHeight) is mapped corner by corner into map
        // coordinates. The axis-aligned box around the four results becomes the visible bounds, so
        // under rotation it covers more than the view.
        calculate_transformations.multiplyPolyToPoly(viewBoundsOnMapArray, mMatrixInverse, viewBoundsOnMapArray)
    }

}
