/*
 * Holds the map camera state (target latitude and longitude, zoom, bearing, tilt, floor, view size
 * and offset) as animated values, each group driven by its own FractionAnimation that also fires
 * change notifications on every step. Property setters apply values at once by giving start and
 * end the same value and starting a zero-duration animation. Builder-based calls go through one
 * reused builder between preBuild and postBuild, and the Interaction's animate callback turns the
 * builder's changed flags into animations from current to new values. A remembered LocationFit is
 * re-applied when view size or settings change, and direct target, zoom or rotation changes clear
 * it.
 */
package il.co.jaldaza.map

import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.geo.math.degreesCloseTo
import il.co.jaldaza.geo.math.degreesPositive
import il.co.jaldaza.map.geometry.Point
import il.co.jaldaza.map.shapes.AnimatedDouble
import il.co.jaldaza.map.shapes.AnimatedFloat
import il.co.jaldaza.map.shapes.AnimatedObject
import il.co.jaldaza.map.shapes.FractionAnimation
import il.co.jaldaza.map.shapes.LogAnimInterpolation

/**
 * انیمیشن‌هایی که روی دوربین و موقعیت نقشه انجام می‌شوند را مدیریت می‌کند
 */
class CameraAnimator(cameraSettings: CameraSettings?,
                            private val onAnimationStart: (Animation) -> Unit,
                            private var primaryOnChange: ((CameraAnimator) -> Unit)? = null,
) : CameraPosition {

    /**
     * Calls the new listener once with the current state before storing it. There is a single
     * slot, so this replaces any earlier listener, and null clears it.
     */
    fun setAnyChangeListener(l: ((CameraAnimator) -> Unit)? = null){
        // fire immediately
        l?.invoke(this)
        onChangeListener = l
    }


    /**
     * Same immediate call as setAnyChangeListener. This listener is then invoked only when floor
     * really changes.
     */
    fun setFloorChangeListener(l: ((CameraAnimator) -> Unit)? = null){
        // fire immediately
        l?.invoke(this)
        onFloorChangeListener = l
    }

    /**
     * The primary listener runs before the any-change listener on every notifyChange, including
     * view-size changes where the any-change listener is skipped.
     */
    internal fun setPrimaryChangeListener(l: ((CameraAnimator) -> Unit)?) {
        primaryOnChange = l
    }

    /**
     * Equal values are ignored. A real change notifies the primary and any-change listeners first,
     * then the floor listener.
     */
    override var floor: Int? = null
        set(newValue) {
            if (field == newValue) return
            field = newValue
            notifyChange()
            onFloorChangeListener?.invoke(this)
        }

    private var onChangeListener: ((CameraAnimator) -> Unit)? = null
    private var onFloorChangeListener: ((CameraAnimator) -> Unit)? = null

    /**
     * All public functions, except onAnimationStart callback, are non-reentrant
     * because we use single animation builder per animator
     */
    private var reusableAnimatorBuilder: CameraAnimationBuilderForAnimation? = null

    /**
     * this object will be called when all state changes are required notifying map
     */
    private val notifyChangeAnimated = object : AnimatedObject {
        // Ignores the fraction and notifies on every frame. It has nothing to stop.
        override fun update(fraction: Float) = notifyChange()
        override fun stop() {}
    }

    /**
     * Every animation made by newFractionAnimation is recorded here, so endAnimation and
     * cancelAnimation reach the location, bearing, zoom and tilt animations alike.
     */
    private var allAnimations = emptyArray<FractionAnimation>()
    private fun newFractionAnimation(
        animatedObjects: Array<AnimatedObject>,
        name: String? = null
    ) : FractionAnimation {
        // notifyChangeAnimated is appended to each animation's objects, so any animation step also
        // notifies listeners.
        val animation = FractionAnimation(
            onAnimationStart,
            *(animatedObjects + notifyChangeAnimated),
            name = name
        )
        allAnimations += animation
        return animation
    }

    fun endAnimation(){
        allAnimations.forEach {
            it.endAnimation()
        }
    }

    fun cancelAnimation(){
        allAnimations.forEach {
            it.cancelAnimation()
        }
    }

    /**
     * Latitude and longitude are separate values but share targetAnim, so they always start and
     * run together.
     */
    private var _lat = AnimatedDouble(name = "lat")
    private var _lng = AnimatedDouble(name = "lng")

    /**
     * this provides animation on location only (not other properties)
     */
    internal val targetAnim = newFractionAnimation(
        arrayOf(_lat, _lng),
    )

    /**
     * برای تغییر زاویه دوربین استفاده می‌شود.
     */
    private var _bearing = AnimatedFloat(name = "rotation")
    private val bearingAnim = newFractionAnimation(arrayOf(_bearing))

    /**
     * برای زوم استفاده می‌شود
     */
    private val _zoom = AnimatedDouble(name = "zoom",
        interpolation = LogAnimInterpolation, initial = 1.0)
    /**
     * Zoom is the only value given a custom interpolation and a non-zero initial value of 1.0.
     */
    private val zoomAnim = newFractionAnimation(arrayOf(_zoom), name = "zoom")

    /**
     * برای زاویه دوربین نسبت به نقشه و از این جهت برای سه بعدی کردن نقشه استفاده می‌شود.
     */
    private val _tilt = AnimatedFloat(name = "tilt")
    private val tiltAnim = newFractionAnimation(arrayOf(_tilt))


    /**
     * These defaults of 640 by 480 hold until setViewSize is called.
     */
    override var viewWidth = 640.0
        private set
    override var viewHeight = 480.0
        private set
    /**
     * Both relative offsets start at 0.5.
     */
    override var viewOffsetRelativeX = 0.5
        private set

    override var viewOffsetRelativeY = 0.5
        private set

    /* fit option describing how to fit view */
    private var locationFit: LocationFit? = LocationFit.Initial

    /**
     * Assigning the same instance does nothing. A non-null value re-applies the current fit, while
     * null leaves the camera as it is.
     */
    internal var cameraSettings = cameraSettings
        set(newSettings) {
            if (field === newSettings) return
            field = newSettings
            if (newSettings != null) onSettingInitialized()
        }

    private val animationBuilderInteraction =
        object : CameraAnimationBuilderForAnimation.Interaction {
            override val cameraSettings: CameraSettings
                get() = this@CameraAnimator.cameraSettings ?: throw IllegalStateException("Missing cameraSettings")
            // Delegates to the animator but reports each animated value's end. For example, while
            // zoom animates from 2 to 4, the builder sees 4 and computes relative changes from
            // where animations will finish.
            override val cameraPosition : CameraPosition = object : CameraPosition by this@CameraAnimator {
                override val targetLat: Double get() = _lat.end
                override val targetLng: Double get() = _lng.end
                override val zoom: Double get() = _zoom.end
                override val rotation: Float get() = _bearing.end
                override val tilt: Float get() = _tilt.end
            }

            // Each changed group starts from its current value toward the builder's value, all
            // with the same duration. Groups whose flag is unset keep whatever animation they had.
            override fun animate(b: CameraAnimationBuilderForAnimation) {
                val animateDuration = b.durationMillis
                if (b.targetChanged){
                    _lat.set(targetLat, b.targetLat)
                    _lng.set(targetLng, b.targetLng)
                    targetAnim.startAnimation(animateDuration)
                }

                if (b.zoomChanged){
                    // The zoom end is clamped to the settings' scale range, just as the zoom
                    // setter does.
                    _zoom.set(zoom , coerceZoom(b.zoom))
                    zoomAnim.startAnimation(animateDuration)
                }

                if (b.bearingChanged){
                    // The end bearing passes through degreesCloseTo with the current rotation as
                    // reference.
                    _bearing.set(
                        rotation,
                        degreesCloseTo(rotation, b.rotation)
                    )
                    bearingAnim.startAnimation(animateDuration)
                }

                if (b.tiltChanged){
                    _tilt.set(tilt, b.tilt)
                    tiltAnim.startAnimation(animateDuration)
                }
            }
        }

    fun setViewSize(width: Double, height: Double) {
        // A non-positive size throws IllegalArgumentException before any state changes.
        require(width > 0 && height > 0) { "width and height must be positive. width: $width, height: $height" }
        viewWidth = width
        viewHeight = height
        // Re-fits so that a remembered fit follows the new size, then notifies only the primary
        // listener.
        updateLocationFit()
        notifyChange(notifyListener = false)
    }

    private fun notifyChange(notifyListener: Boolean = true) {
        primaryOnChange?.invoke(this)
        if (notifyListener) onChangeListener?.invoke(this)
    }

    private fun onSettingInitialized() {
        updateLocationFit()
    }

    /**
     * A fixed 45 degrees.
     */
    val MaxTilt: Float get() = 45F

    private fun updateLocationFit(also: (CameraAnimationBuilder) -> Unit = {}) {
        // Does nothing when there is no remembered fit or no settings.
        val l = locationFit ?: return
        val cameraSettings = cameraSettings ?: return
        getReusableAnimatorBuilder()?.apply {
            preBuild()
            when (l){
                is LocationFit.Initial -> {
                    fitBounds(cameraSettings.mapBounds, 0.0)
                    // The initial fit shows the whole map bounds with no padding and no animation.
                    // The MapBounds and Multiple fits keep the builder's duration.
                    durationMillis = 0
                }
                is LocationFit.MapBounds ->
                    fitBounds(cameraSettings.mapBounds, l.padding)
                is LocationFit.Single -> {
                    // A Single fit sets target and zoom directly and resets rotation to 0.
                    target = l.location
                    zoom = l.zoom
                    rotation = 0F
                }
                is LocationFit.Multiple ->
                    fitBounds(l.getBounds(cameraSettings.mapProjection), l.padding)
            }
            // The caller's hook runs after the fit, so it can override any value the fit set
            // before postBuild.
            also.invoke(this)
            postBuild()
        }
    }

    /**
     * Returns null until settings exist, so every builder-based operation silently does nothing
     * before then.
     */
    private fun getReusableAnimatorBuilder() = cameraSettings?.let {
        reusableAnimatorBuilder
            ?: CameraAnimationBuilderForAnimation(
                animationBuilderInteraction
            ).also { reusableAnimatorBuilder = it }
    }

    private fun CameraAnimationBuilderForAnimation.fitBounds(
        bounds: Rectangle,
        padding: Double
    ) {
        // A fit always resets rotation to 0, then derives zoom from the bounds, view size and
        // padding.
        rotation = 0F
        zoom = bounds.getFitBoundsZoom(
            viewWidth = this@CameraAnimator.viewWidth,
            viewHeight = this@CameraAnimator.viewHeight,
            padding
        )
        setMapTarget(bounds.centerX, bounds.centerY) // at end
    }

    fun setViewOffsetRelative(x: Double, y: Double) {
        // No range check; both offsets change and all listeners are notified.
        viewOffsetRelativeX = x
        viewOffsetRelativeY = y
        notifyChange()
    }


    fun moveOnView(
        x1: Double, y1: Double, x2: Double, y2: Double,
        zoomRatio: Double = 1.0,
        bearingDiff: Float = 0F
    ) {
        // Running animations are cancelled first so the move applies to current values, and it is
        // then applied with duration 0.
        cancelAnimation()
        getReusableAnimatorBuilder()?.apply {
            preBuild()
            setMoveOnView(x1, y1, x2, y2, zoomRatio, bearingDiff)
            durationMillis = 0
            postBuild()
        }
        // Only target, zoom or bearing changes drop the fit; a move that changes none of these
        // keeps it.
        getReusableAnimatorBuilder()?.let {
            // a manual move drops the permanent fit
            if (it.bearingChanged || it.targetChanged || it.zoomChanged) locationFit = null
        }
    }

    /**
     * edits animation, only for internal usage
     */
    private inline fun animateInline(
        resetLocationFit: Boolean = true,
        buildAction: (CameraAnimationBuilderForAnimation) -> Unit
    ){
        getReusableAnimatorBuilder()?.apply {
            preBuild()
            buildAction(this)
            postBuild()
        }
        // When true (the only value animate uses), any target, zoom or bearing change made by
        // buildAction clears the remembered fit.
        if (resetLocationFit)
            getReusableAnimatorBuilder()?.let {
                if (it.bearingChanged || it.targetChanged || it.zoomChanged) locationFit = null
            }
    }

    /**
     * Does nothing without settings. It must not be called again from inside buildAction, because
     * the builder is shared.
     */
    fun animate(buildAction: CameraAnimationBuilder.() -> Unit) {
        animateInline(buildAction = buildAction)
    }

    /**
     * set a location fit, not that does not permanently sets a location, view will be fit
     * for this location bounds, for permanently set a location set [setTarget]
     *
     *  * for setting a single location with zoom
     * set [LocationFit.Single]
     *
     *  * for fitting a Rectangle
     * set [LocationFit.Multiple]
     */
    fun animateFitLocationsPermanent(
        locations : Collection<GeoLocation>,
        padding: Double = 0.0,
        also: (CameraAnimationBuilder) -> Unit = {}
    ){
        // An empty collection throws. One location uses zoom level 20 converted to a scale and
        // ignores padding, and two or more locations fit their bounds with the given padding.
        locationFit = when (locations.size) {
            0 -> throw IllegalArgumentException("empty locations list")
            1 -> LocationFit.Single(locations.first(),zoom = 20.toZoomLevel().toScale())
            else -> LocationFit.Multiple(locations, padding = padding)
        }
        updateLocationFit(also)
    }

    /**
     * sets map to show all initial [mapBounds]
     */
    fun animateFitMapPermanent(
        padding: Double = 0.0,
        also: (CameraAnimationBuilder) -> Unit = {}
    ) {
        // Remembers a fit of the settings' map bounds, so later size or settings changes re-apply
        // it.
        locationFit = LocationFit.MapBounds(padding)
        updateLocationFit(also)
    }

    // keeps zoom inside the scale range of the camera settings
    internal fun coerceZoom(zoom: Double) : Double =
        cameraSettings?.run {
            // Limited by minScale and maxScale through coerceInExclusive. Without settings the
            // value is returned unchanged.
            zoom.coerceInExclusive(minScale, maxScale)
        } ?: zoom

    /**
     * The zoom, rotation and target setters clear locationFit before setViewSize runs, so the
     * re-fit there cannot overwrite the copied position. Floor is not copied.
     */
    fun setBy(cameraPosition: CameraPosition){
        zoom = cameraPosition.zoom
        rotation = cameraPosition.rotation
        tilt = cameraPosition.tilt
        setTarget(cameraPosition.targetLat, cameraPosition.targetLng)
        setViewSize(cameraPosition.viewWidth, cameraPosition.viewHeight)
        setViewOffsetRelative(cameraPosition.viewOffsetRelativeX, cameraPosition.viewOffsetRelativeY)
    }

    override var target: GeoLocation
        get() = GeoLocation(_lat.current, _lng.current)
        set(newTarget) {
            // Unpacks the GeoLocation and applies it immediately through setTarget.
            val (lat, lng) = newTarget
            setTarget(lat, lng)
        }

    override val targetLat: Double
        get() = _lat.current

    override val targetLng: Double
        get() = _lng.current

    fun setTarget(lat: Degree, lng: Degree){
        // Clears the fit, then restarts targetAnim with equal start and end and duration 0, which
        // also triggers change notification.
        locationFit = null
        _lat.set(lat, lat)
        _lng.set(lng, lng)
        targetAnim.startAnimation(0)
    }

    // مقدار چرخش (زاویه دوربین) در بازه [۰, ۳۶۰) قرار می‌گیره
    override var rotation: Float
        get() = degreesPositive(_bearing.current)
        set(newBearing) {
            // Direct rotation drops any fit. An infinite or NaN result from degreesCloseTo is
            // replaced by 0.
            locationFit = null
            val destinationBearing = degreesCloseTo(rotation, newBearing).let { bearing ->
                if (bearing.isInfinite() || bearing.isNaN()) 0F else bearing
            }
            _bearing.set(destinationBearing, destinationBearing)
            bearingAnim.startAnimation(0)
        }

    override var zoom
        get() = _zoom.current
        set(newScale) {
            // The value is validated against the zoom-level range first, and only then clamped to
            // the settings' scale range.
            requireScaleInZoomLevelRange(newScale, "zoom")
            locationFit = null
            val scale = coerceZoom(newScale)
            _zoom.set(scale, scale)
            zoomAnim.startAnimation(0)
        }

    /**
     * زاویه دوربین نسبت به نقشه را تنظیم می‌کند که از این جهت
     * برای سه بعدی کردن نقشه استفاده می‌شود.
     */
    override var tilt: Float
        get() = _tilt.current
        set(t) {
            // Unlike the other setters, tilt keeps the remembered fit and is stored without
            // clamping.
            _tilt.set(t, t)
            tiltAnim.startAnimation(0)
        }

    override fun toString(): String {
        // Reports current (not end) values, with rotation already normalized by its getter.
        return "CameraAnimator{target=${target.toLatLngString()}, zoom=$zoom, rotation=$rotation" +
                " tilt=${tilt}, floor=$floor, viewSize=($viewWidth, $viewHeight)}"
    }

    /**
     * mapBounds feeds the Initial and MapBounds fits, mapProjection converts Multiple locations to
     * bounds, and minScale and maxScale bound coerceZoom.
     */
    class CameraSettings(
        val mapProjection: MapProjection,
        val minScale: Scale,
        val maxScale: Scale,
        val mapBounds: Rectangle,
        val defaultMapPoint: Point,
        val defaultScale: Scale
    )

}
