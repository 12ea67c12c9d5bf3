/*
 * Collects one camera change (target, zoom, rotation, tilt and duration) and hands it to the
 * Interaction to animate. A build starts from the interaction's current camera and settings in
 * preBuild. A build action or caller then edits fields, and postBuild fills in a default duration
 * and calls animate. Setters record which fields were written, and target writes are bounded to
 * the map bounds through the settings' projection. View-space gestures combine the current
 * map-to-view transform with the gesture, then invert it to find the new target.
 */
package il.co.jaldaza.map

import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.geo.math.makeBetween
import il.co.jaldaza.map.geometry.Matrix3

class CameraAnimationBuilderForAnimation(
        private val interaction: Interaction
) : CameraAnimationBuilder {

    /**
     * Supplies the starting camera and settings, which are read again on every reset, and receives
     * the finished builder.
     */
    interface Interaction {
        fun animate(b: CameraAnimationBuilderForAnimation)
        val cameraPosition: CameraPosition
        val cameraSettings: CameraAnimator.CameraSettings
    }

    /**
     * This is lateinit, so reading mapProjection or writing target before the first resetCamera
     * throws; preBuild must come first.
     */
    private lateinit var cameraSettings: CameraAnimator.CameraSettings
    private val mapProjection get() = cameraSettings.mapProjection

    override var durationMillis: Int = 0

    /**
     * Each flag turns true on any write to its field, even a write of the same value, and only
     * resetCamera clears it.
     */
    var targetChanged = false
        private set
    var zoomChanged = false
        private set
    var bearingChanged = false
        private set
    var tiltChanged = false
        private set

    override var target: GeoLocation
        get() = GeoLocation(targetLat, targetLng)
        set(value) {
            val (lat, lng) = value
            setTarget(lat, lng)
        }

    /**
     * Direct writes to targetLat or targetLng skip the bounding that target and setMapTarget
     * apply.
     */
    var targetLat: Double = 0.0
        set(value) {
            field = value
            targetChanged = true
        }
    var targetLng: Double = 0.0
        set(value) {
            field = value
            targetChanged = true
        }
    override var zoom: Double = 0.0
        set(value) {
            field = value
            zoomChanged = true
        }
    override var rotation: Float = 0.0f
        set(value) {
            // A NaN or infinite rotation is stored as 0.
            field = value.asFiniteOrElse { 0f }
            bearingChanged = true
        }
    override var tilt: Float = 0.0f
        set(value) {
            // Example: a tilt of 60 is stored as TILT_MAX, which is 45.
            field = value.coerceIn(TILT_MIN, TILT_MAX)
            tiltChanged = true
        }

    private var viewWidth = 0.0
    private var viewHeight = 0.0
    private var viewOffsetX = 0.0
    private var viewOffsetY = 0.0

    /**
     * The left-top corner of mapBounds gives the minimum pair and the right-bottom corner the
     * maximum pair, and each coordinate is passed through makeBetween with them. Each result is
     * destructured into locals before the next call reuses tempDoubleArray.
     */
    private fun setTarget(lat: Double, lng: Double) {
        val bounds = cameraSettings.mapBounds
        val (minLat, minLng) = mapProjection.mapToLocation(bounds.left, bounds.top, tempDoubleArray)
        val (maxLat, maxLng) = mapProjection.mapToLocation(bounds.right, bounds.bottom, tempDoubleArray)
        targetLat = lat.makeBetween(minLat, maxLat)
        targetLng = lng.makeBetween(minLng, maxLng)
    }

    private fun getMapTarget(array: DoubleArray = DoubleArray(2)) = mapProjection.locationToMap(targetLat, targetLng, array)
    internal fun setMapTarget(pivotMapX: Double, pivotMapY: Double) {
        val (tempLat, tempLng) = mapProjection.mapToLocation(pivotMapX, pivotMapY, tempDoubleArray)
        setTarget(tempLat, tempLng)
    }
    
    /**
     * resetCamera installs cameraSettings, which later target writes need.
     */
    private fun resetAll() {
        resetTiming()
        resetCamera()
        resetView()
    }

    private fun resetTiming() {
        // The value -1 means "not set". postBuild replaces any negative value with 300 ms, so an
        // explicit 0 is kept.
        durationMillis = -1
    }

    private fun resetView() {
        interaction.cameraPosition.run {
            this@CameraAnimationBuilderForAnimation.viewWidth = viewWidth
            this@CameraAnimationBuilderForAnimation.viewHeight = viewHeight
            this@CameraAnimationBuilderForAnimation.viewOffsetX = viewOffsetX
            this@CameraAnimationBuilderForAnimation.viewOffsetY = viewOffsetY
        }
    }

    /**
     * Fields are copied through their setters, so rotation and tilt are sanitised but the target
     * is not bounded. The flags are cleared afterwards because those setter calls raised them.
     */
    fun resetCamera() {
        cameraSettings = interaction.cameraSettings
        interaction.cameraPosition.run {
            this@CameraAnimationBuilderForAnimation.targetLat = targetLat
            this@CameraAnimationBuilderForAnimation.targetLng = targetLng
            this@CameraAnimationBuilderForAnimation.rotation = rotation
            this@CameraAnimationBuilderForAnimation.zoom = zoom
            this@CameraAnimationBuilderForAnimation.tilt = tilt
        }
        targetChanged = false
        zoomChanged = false
        bearingChanged = false
        tiltChanged = false
    }

    /**
     * Callers that use preBuild and postBuild directly must keep this order: reset, edits,
     * animate.
     */
    fun animateByAction(buildAction: CameraAnimationBuilderForAnimation.() -> Unit) {
        preBuild()
        buildAction()
        postBuild()
    }

    internal fun preBuild() {
        resetAll()
    }

    internal fun postBuild() {
        if (durationMillis < 0) durationMillis = 300
        interaction.animate(this)
    }

    //////////////// helpers
    override fun setZoomLevel(level: Int) {
        zoom = level.toZoomLevel().toScale()
    }

    /**
     * Using the same point as start and end zooms and rotates about (x, y) with no pan.
     */
    override fun setZoomOnView(x: Double, y: Double, zoomRatio: Double, bearingDiff: Float) = moveOnViewByMatrixOriginal(x, y, x, y, zoomRatio, bearingDiff)
    /**
     * Pans so that view point (x1, y1) lands on (x2, y2), scaling and rotating about (x2, y2).
     */
    override fun setMoveOnView(x1: Double, y1: Double, x2: Double, y2: Double, zoomRatio: Double, bearingDiff: Float) = moveOnViewByMatrixOriginal(x1, y1, x2, y2, zoomRatio, bearingDiff)

    // Unused alternative implementation
    private fun zoomOnViewByMatrix(x: Double, y: Double, zoomRatio: Double, bearingDiff: Float) {
        val origOffsetX = viewOffsetX
        val origOffsetY = viewOffsetY
        val origRotation = rotation
        val origZoom = zoom
        val (origMapTargetX, origMapTargetY) = getMapTarget(tempDoubleArray)
        calcVector.set(origOffsetX, origOffsetY).trans(-x, -y).scale(1 / zoomRatio).rotate(-bearingDiff).trans(x, y).trans(-origOffsetX, -origOffsetY).rotate(-origRotation).scale(1 / origZoom).trans(origMapTargetX, origMapTargetY).let { setMapTarget(it.component1(), it.component2()) }
        rotation += bearingDiff
        zoom *= zoomRatio
    }

    // Unused alternative implementation
    private fun moveOnViewByMatrixDiff(dx: Double, dy: Double, zoomRatio: Double, bearingDiff: Float) {
        zoom *= zoomRatio
        rotation += bearingDiff
        val (origMapTargetX, origMapTargetY) = getMapTarget(tempDoubleArray)
        calcMatrix.run {
            idt()
            rotate(-rotation.toDouble())
            scale(1 / zoom, 1 / zoom)
            apply(dx, dy, tempDoubleArray)
        }.let { (adjMapTargetDiffX, adjMapTargetDiffY) -> setMapTarget(origMapTargetX - adjMapTargetDiffX, origMapTargetY - adjMapTargetDiffY) }
    }

    /**
     * Read right to left, calcMatrix takes a map point to the view with the current camera, shifts
     * it by the drag, then scales and rotates it about (toX, toY). The map-to-view part must be
     * added before zoom and rotation change, because it reads them. The inverse, applied to the
     * view offset, gives the map point that now belongs there, and that point becomes the target.
     * Example: with zoomRatio 2 and no drag or rotation, the new target is the map point that sat
     * halfway between (x, y) and the view offset, so the point under (x, y) stays put.
     */
    private fun moveOnViewByMatrixOriginal(fromX: Double, fromY: Double, toX: Double, toY: Double, zoomRatio: Double, bearingDiff: Float) {
        calcMatrix.run {
            idt()
            translate(toX, toY)
            rotate(bearingDiff)
            scale(zoomRatio, zoomRatio)
            translate(-toX, -toY)
            translate(toX - fromX, toY - fromY)
            postConcatMapToViewMatrix(this)
        }
        zoom *= zoomRatio
        rotation += bearingDiff
        calcMatrix.inv()
        calcMatrix.apply(viewOffsetX, viewOffsetY, tempDoubleArray).let {
            (adjMapTargetX, adjMapTargetY) -> setMapTarget(adjMapTargetX, adjMapTargetY)
        }
    }

    /**
     * The map target moves to the origin, is scaled by zoom, rotated, and then moved to the view
     * offset.
     */
    private fun postConcatMapToViewMatrix(matrix: Matrix3) {
        getMapTarget(tempDoubleArray).let { (mapTargetX, mapTargetY) ->
            matrix.run {
                translate(viewOffsetX, viewOffsetY)
                rotate(rotation)
                scale(zoom, zoom)
                translate(-mapTargetX, -mapTargetY)
            }
        }
    }

    private val tempFloatArray = FloatArray(2)
    /**
     * These scratch buffers are shared between calculations, so each result must be read out
     * before the next call that uses them.
     */
    private val tempDoubleArray = DoubleArray(2)
    private val calcMatrix = Matrix3()
    private val calcVector = TransVector2()
}
