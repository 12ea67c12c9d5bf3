/*
 * Hosts a map in a GLSurfaceView whose renderer, EGL setup and touch listener are fixed at
 * construction and cannot be replaced by callers. MapViewAttacher sits at the centre: the renderer
 * gives it a fresh GL context and asks it to draw each frame, the touch manager drives its camera
 * animator, and attaching or detaching a MapModel goes through it. The attacher reaches back to
 * the view only through AttacherInteractor, to request frames and queue work on the GL thread.
 * Camera position and whether a model was attached are kept in the saved instance state.
 */
package il.co.jaldaza.map.android

import android.annotation.SuppressLint
import android.content.Context
import android.opengl.GLES20.GL_VERSION
import android.opengl.GLES20.glGetString
import android.opengl.GLES20.glViewport
import android.opengl.GLSurfaceView
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import il.co.jaldaza.map.AndroidPlatformProvider
import il.co.jaldaza.map.CameraAnimator
import il.co.jaldaza.map.Color
import il.co.jaldaza.map.MapModel
import il.co.jaldaza.map.MutableFloorRange
import il.co.jaldaza.map.android.gl.AndroidGLContext
import il.co.jaldaza.map.view.MapViewAttacher
import java.util.Arrays
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.opengles.GL10

/**
 * A GL view that displays a [MapModel] attached with [attachController].
 */
class MapGLSurfaceView(
    context: Context,
    attrs: AttributeSet? = null
) : GLSurfaceView(context, attrs) {

    /**
     * This must be declared before the init block below, because Kotlin runs initializers in
     * declaration order and that block hands this renderer to the base class.
     */
    private val renderer = MapGlRenderer(this)

    init {
        debugFlags = DEBUG_CHECK_GL_ERROR or DEBUG_LOG_GL_CALLS
        // EGL setup has to come before setRenderer, since GLSurfaceView throws
        // IllegalStateException if the client version or config chooser is set after a renderer.
        configEGL()
        // This calls the base implementation directly, because this class's own override always
        // throws.
        super.setRenderer(renderer)
        renderMode = RENDERMODE_CONTINUOUSLY
    }

    /**
     * The renderer reads this field only through a getter inside its GL callbacks, so it does not
     * need to exist yet when the init block above runs.
     */
    private val attacher = MapViewAttacher(AndroidPlatformProvider(), AttacherInteractor())

    val cameraAnimator: CameraAnimator = attacher.cameraAnimator

    /**
     * This passes a reference to the cameraAnimator property rather than the animator object
     * itself.
     */
    private val touchManager: MapViewTouchManager = MapViewTouchManager(
        context, this::cameraAnimator, attacher.viewClickChecker
    )

    init {
        // Touches go through the base class listener, since setOnTouchListener is blocked for callers.
        super.setOnTouchListener { _, event -> onTouchEventActual(event) }
    }

    private var mapViewClickListener: MapViewClickListener? = null

    /**
     * State restored in [onRestoreInstanceState].
     */
    private var savedState: SavedState? = null

    /** Whether a map model is attached to the map view.
     * Kept in the saved instance state. */
    private var supposedToHaveModelAttached = false

    private var paddingBottomLast = -1

    /**
     * Current Android display density.
     */
    private val density = context.getDensity().toDouble()

    /**
     * Callers cannot replace the map renderer, which the init block installed through super.
     */
    override fun setRenderer(renderer: Renderer) {
        throw UnsupportedOperationException()
    }

    private fun configEGL() {
        setEGLContextClientVersion(2)
        val chooser = MultisampleConfigChooser()
        // The multisample chooser is wrapped so that a failure falls back to a plain chooser
        // instead of aborting surface creation.
        setEGLConfigChooser(recoveryChooser(this, chooser))
    }

    fun getFloorRange(floorRange: MutableFloorRange = MutableFloorRange()): MutableFloorRange {
        return attacher.getFloorRange(floorRange)
    }

    fun setFloorRangeListener(listener: (() -> Unit)?) {
        attacher.setFloorRangeListener(listener)
    }

    /**
     * Attach a controller for this view.
     */
    fun attachController(mapController2: MapModel) {
        attachControllerNullable(mapController2)
    }

    /**
     * Detach current controller that was previously attached with [attachController].
     */
    fun detachController() {
        attachControllerNullable(null)
    }

    /**
     * Attaching and detaching share this path. It records whether a model is present for
     * onSaveInstanceState and requests a frame so the change is drawn.
     */
    private fun attachControllerNullable(mapController2: MapModel?) {
        attacher.mapModel = mapController2
        supposedToHaveModelAttached = mapController2 != null
        requestRender()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun onTouchEventActual(event: MotionEvent): Boolean {
        touchManager?.run {
            // The current listener is pushed into the touch manager on every event, so a change
            // made through setMapViewClickListener takes effect on the next touch.
            setMapViewClickListener(mapViewClickListener)
            return onTouchEvent(event)
        }
        return false
    }

    fun setMapViewClickListener(listener: MapViewClickListener?) {
        mapViewClickListener = listener
    }

    /**
     * This is blocked because the listener installed in the init block is what routes touches into
     * the map.
     */
    override fun setOnTouchListener(l: OnTouchListener?) {
        throw UnsupportedOperationException("Cannot set custom touch listener to a ${javaClass.simpleName}.")
    }

    private inner class AttacherInteractor : MapViewAttacher.Interactor {
        private val view
            get() = this@MapGLSurfaceView

        override fun requestRender() {
            view.requestRender()
        }

        /**
         * queueEvent runs the action later on the GL thread, where GL calls made by the attacher
         * are valid.
         */
        override fun runOnGLThread(action: () -> Unit) {
            view.queueEvent(action)
        }
    }

    private class MapGlRenderer(
        private val view: MapGLSurfaceView
    ) : Renderer {
        /**
         * Current Android display density.
         */
        private val density = view.context.getDensity().toDouble()

        /**
         * Current view width in real pixels.
         */
        private var width = 480

        /**
         * Current view height in real pixels.
         */
        private var height = 640

        /** Default clear color for GL surface. */
        private val defaultClearColor = Color(0.1f, 0.0f, 0.0f, 1f)

        private val attacher
            get() = view.attacher

        fun updateViewSize() {
        }

        /**
         * Converts pixels to density-independent units, so 1080 by 1920 pixels at density 3.0
         * becomes 360 by 640.
         */
        fun updateViewSize(width: Int, height: Int) {
            attacher.cameraAnimator.setViewSize(width / density, height / density)
        }

        override fun onSurfaceCreated(gl: GL10, config: EGLConfig?) {
            Log.i("MapGL", "onSurfaceCreated: OpenGL version is ${glGetString(GL_VERSION)}")
            // A new AndroidGLContext is handed over each time the surface is created, because a
            // recreated EGL context invalidates earlier GL state.
            attacher.glContext = AndroidGLContext()
        }

        /**
         * The size is only stored here and applied to glViewport on every frame. The camera's view
         * size is set separately in onSizeChanged.
         */
        override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
            this.width = width
            this.height = height
        }

        override fun onDrawFrame(gl: GL10) {
            glViewport(0, 0, width, height)
            // When attacher.render() returns false, the frame is filled with defaultClearColor
            // instead.
            if (!attacher.render()) {
                gl.glClearColor(
                    defaultClearColor.red,
                    defaultClearColor.green,
                    defaultClearColor.blue,
                    defaultClearColor.alpha
                )
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT)
            }
        }
    }

    /**
     * Only the camera position and the attached flag are saved. The model itself has to be
     * attached again by the caller.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val state = SavedState(super.onSaveInstanceState())
        state.position.setBy(cameraAnimator)
        state.supposedToHaveModelAttached = supposedToHaveModelAttached
        return state
    }

    override fun onRestoreInstanceState(savedState: Parcelable) {
        if (savedState is SavedState) {
            super.onRestoreInstanceState(savedState.superState)
            // The superState is restored first, and the camera is then set from the saved
            // position.
            setSavedState(savedState)
            supposedToHaveModelAttached = savedState.supposedToHaveModelAttached
        } else {
            super.onRestoreInstanceState(savedState)
        }
    }

    private fun setSavedState(value: SavedState) {
        savedState = value
        restoreCameraPositionState()
    }

    private fun restoreCameraPositionState() {
        val animator = cameraAnimator
        if (savedState != null) animator.setBy(savedState!!.position)
        renderer.updateViewSize()
    }

    /**
     * Runs on the UI thread and converts pixels to density-independent units. Zero sizes are
     * skipped, so the camera keeps its previous view size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) cameraAnimator.setViewSize(w / density, h / density)
    }
}

/**
 * Tries the multisample chooser first. If it throws, this builds GLSurfaceView's hidden
 * ComponentSizeChooser by reflection and uses that instead.
 */
internal fun recoveryChooser(surfaceView: GLSurfaceView, wrapped: MultisampleConfigChooser) =
    object : GLSurfaceView.EGLConfigChooser {
        override fun chooseConfig(egl: EGL10, display: EGLDisplay): EGLConfig {
            return try {
                wrapped.chooseConfig(egl, display)
            } catch (e: Exception) {
                try {
                    // Falls back to the platform's hidden ComponentSizeChooser (RGBA8888, depth 16, no stencil).
                    val cc = Class.forName("android.opengl.GLSurfaceView\$ComponentSizeChooser")
                    // first throws NoSuchElementException if no constructor has exactly these
                    // seven parameters. The outer catch handles that like any other reflection
                    // failure.
                    val ctor = cc.declaredConstructors.first {
                        Arrays.equals(
                            it.parameterTypes,
                            arrayOf(GLSurfaceView::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                        )
                    }
                    // The constructor is not public, so access must be forced before newInstance
                    // can call it.
                    ctor.isAccessible = true
                    val chooser = ctor.newInstance(surfaceView, 8, 8, 8, 8, 16, 0) as GLSurfaceView.EGLConfigChooser
                    // The original failure is logged only after the fallback chooser has returned
                    // a config.
                    chooser.chooseConfig(egl, display).also {
                        Log.e(
                            "MapGL",
                            "Failed to set MultisampleConfigChooser. Simple chooser has set instead.",
                            e
                        )
                    }
                } catch (e2: Exception) {
                    Log.e("MapGL", "Failed to replace MultisampleConfigChooser with simple chooser: $e2", e2)
                    // The original exception from the multisample chooser is rethrown, not the
                    // reflection error, which has only been logged.
                    throw e
                }
            }
        }
    }
