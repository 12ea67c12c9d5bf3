/*
 * Ties a map model, a GL program and a camera animator together for one map view. Camera updates
 * go into onCameraChange. It marks the matrices stale, copies the position into a lock-guarded
 * shared snapshot, recomputes the visible floor range and asks the host to render. render() then
 * copies that snapshot and hands it, with the model, to the program. Clicks are resolved through
 * viewClickChecker against the same matrices, and both drawing and clicks need a model attached
 * first.
 */
package il.co.jaldaza.map.view

import il.co.jaldaza.map.CameraAnimator
import il.co.jaldaza.map.CameraPosition
import il.co.jaldaza.map.MapModel
import il.co.jaldaza.map.MapProjection
import il.co.jaldaza.map.MutableCameraPosition
import il.co.jaldaza.map.MutableFloorRange
import il.co.jaldaza.map.ZoomLevel
import il.co.jaldaza.map.gl.GLContext
import il.co.jaldaza.map.gl.MapProgram
import il.co.jaldaza.map.matrices.Matrices
import il.co.jaldaza.map.matrices.MatricesCalculations
import il.co.jaldaza.map.model.InternalMapModel
import il.co.jaldaza.map.platform.PlatformProvider
import il.co.jaldaza.map.toFloor

class MapViewAttacher(
    platformProvider: PlatformProvider,
    private val interactor: Interactor
) : CommonMapView {

    /**
     * Host callbacks: requestRender is called on every camera change and on every model change.
     */
    interface Interactor {
        fun requestRender()
        fun runOnGLThread(action: () -> Unit)
    }

    /**
     * Animation frames are run by the platform, and each camera update from the animator calls
     * onCameraChange.
     */
    val cameraAnimator = CameraAnimator(null,
        { animation -> platformProvider.runAnimation(animation) },
        this::onCameraChange
    )
    /**
     * Written by camera callbacks and read by render, always while holding its own lock.
     */
    private val _sharedCameraPosition = MutableCameraPosition()
    /**
     * The render-side copy, refreshed under the lock, so a frame never draws a half-written
     * position.
     */
    private val _renderCameraPosition = MutableCameraPosition()
    private val renderDataSource = RenderDataSourceImpl(platformProvider.logger)
    private var matricesNeedsUpdate = true
    private val _matrices = Matrices()
    /**
     * The getter hands over the _matrices object itself, so these calculations work on whatever
     * that object holds at the time.
     */
    private val matricesCalculations = MatricesCalculations(matrices)
    private val floorRange = MutableFloorRange()
    private var floorRangeListener: (() -> Unit)? = null
    private val floorRangeChecker = FloorRangeChecker()
    private var previousFloorRange: MutableFloorRange? = null
    val viewClickChecker: ViewClickChecker = object : ViewClickCheckerImpl() {
        override fun canClick(): Boolean = mapModel != null
        override fun getMapPosition(viewX: Float, viewY: Float): MapPosition = MapPosition().apply {
            setView(viewX, viewY, matricesCalculations)
        }

        override val zoomLevel get() = ZoomLevel.beforeScale(cameraAnimator.zoom)
        override val floor get() = cameraAnimator.floor.toFloor()
        override val mapProjection: MapProjection get() = mapModelNotNull.mapSettings.mapProjection
        override val clicks: Iterable<ClickData> get() = mapModelNotNull.clicks
        // Throws when the projection or clicks are read with no model attached, which canClick
        // guards against.
        private val mapModelNotNull: InternalMapModel
            get() = internalMapModel
                ?: throw IllegalStateException("No map-model attached")
    }
    private var program: MapProgram? = null
    private var internalMapModel: InternalMapModel? = null

    var mapModel: MapModel? = null
        set(newMapModel) {
            field = newMapModel
            // toInternal throws for any model that is not an InternalMapModel; null clears both
            // the camera settings and the internal model.
            val model = newMapModel?.toInternal()
            model?.setModelChangeListener(AttachMapModelListener())
            cameraAnimator.cameraSettings = model?.mapSettings?.toCameraSettings()
            internalMapModel = model
        }

    var glContext: GLContext? = null
        set(newGLContext) {
            // The same context keeps its existing program instead of building a new one.
            if (field == newGLContext) return
            field = newGLContext
            program = newGLContext?.let { MapProgram(it) }
        }

    private fun setSharedCameraPositionBy(source: CameraPosition) = synchronized(_sharedCameraPosition) {
        _sharedCameraPosition.setBy(source)
    }

    private val renderCameraPosition: CameraPosition
        get() {
            synchronized(_sharedCameraPosition) { _renderCameraPosition.setBy(_sharedCameraPosition) }
            return _renderCameraPosition
        }

    private fun onCameraChange(animator: CameraAnimator) {
        matricesNeedsUpdate = true
        setSharedCameraPositionBy(animator)
        updateFloorRange()
        interactor.requestRender()
    }


    /**
     * Returns false when there is no program or no model; otherwise it draws one frame from a
     * snapshot of the camera position and returns true.
     */
    fun render(): Boolean = program?.run {
        val model = internalMapModel ?: return false
        renderDataSource.update(renderCameraPosition, model, model.mapSettings)
        render(renderDataSource)
        true
    } ?: false

    private fun updateMatrices() {
        internalMapModel?.run {
            _matrices.setBy(cameraAnimator, mapSettings.mapProjection)
        }
    }

    private inner class AttachMapModelListener : InternalMapModel.MapModelListener {
        override fun onAnyChange() {
            interactor.requestRender()
        }
    }

    private val matrices: Matrices
        get() {
            if (matricesNeedsUpdate) updateMatrices()
            return _matrices
        }

    private fun updateFloorRange(): MutableFloorRange {
        internalMapModel?.run {
            floorRangeChecker.checkFloorRange(floorAreas, matrices.viewBoundsOnMap, floorRange)

            // previousFloorRange starts null, so the first check always notifies the listener;
            // after that it fires only when floorRange differs from the stored copy.
            if (floorRange != previousFloorRange) {
                (previousFloorRange ?: MutableFloorRange().also { previousFloorRange = it }).setBy(floorRange)
                floorRangeListener?.invoke()
            }
        }
        return floorRange
    }

    /**
     * Copies into the caller's object so the internal range is never handed out.
     */
    override fun getFloorRange(floorRange: MutableFloorRange): MutableFloorRange =
            floorRange.apply { setBy(this@MapViewAttacher.floorRange) }

    override fun setFloorRangeListener(listener: (() -> Unit)?) {
        // A new listener is called once right away, before it is stored, so it can read the
        // current range.
        listener?.invoke()
        floorRangeListener = listener
    }
}
