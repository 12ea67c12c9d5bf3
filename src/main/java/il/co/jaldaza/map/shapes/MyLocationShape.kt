/*
 * Draws the user's position as a rotating marker and an accuracy circle, both children built from
 * one MyLocationStyle. Location, bearing and accuracy each have their own FractionAnimation, whose
 * update callback pushes the current animated value into the children as a projected point, a
 * rotation or a radius. A change in either child is forwarded as a change of this shape.
 * updateValues advances all three animations and reports whether any is still running.
 */
package il.co.jaldaza.map.shapes

import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.geo.math.degreesCloseTo
import il.co.jaldaza.map.Animation
import il.co.jaldaza.map.MapProjection

/**
 * A [MapShape] that shows "my" location - current user's location; It is a marker whose:
 * - Position shows the current user's location
 * - Rotation shows to which direction the user's device is positioned pointing to
 * It also contains a circle with a radius showing on how well the user's location is accurate
 */
class MyLocationShape(
    override val style: MyLocationStyle,
    val mapProjection: MapProjection,
    runAnimation: (Animation) -> Unit
) : MapShape(true, null, id = 0) {
    private val Z_VALUE_CIRCLE = style.zIndex
    /**
     * The marker gets a z index one higher than the circle.
     */
    private val Z_VALUE_MARKER = style.zIndex + 1
    private val markerStyle: MarkerStyle = MarkerStyle.build {
        markerDrawingType = DrawingType.OnGroundUnscaled
        zIndex = Z_VALUE_MARKER
        imageId = style.markerImageId
        imageBounds = style.markerRelativeBounds
        name = "marker style for $style"
    }
    private val areaCircleStyle: CircleStyle = CircleStyle(
        style.circleColor,
        DrawingType.OnGround,
        style.circleBorderWidth, style.circleBorderColor, true, Z_VALUE_CIRCLE, "circle style for $style"
    )
    internal val dynamicMarkerShape: DynamicMarkerShape = DynamicMarkerShape(markerStyle)

    /**
     * Radius starts at 0.0 until the accuracy animation sets it.
     */
    internal val circleShape: CircleShape = CircleShape(areaCircleStyle, 0.0)

    private val shapes: Array<MapShape>
        get() = arrayOf<MapShape>(dynamicMarkerShape, circleShape)

    init {
        for (shape in shapes) {
            shape.addChangeListener { notifyChange() }
        }
    }

    private val accuracyFrac: AnimatedDouble = AnimatedDouble()
    /**
     * The spread passes accuracyFrac as the vararg; setShapesRadius runs on each update.
     */
    private val accuracyAnim: FractionAnimation = FractionAnimation(runAnimation, *arrayOf(accuracyFrac), onUpdate = { setShapesRadius() })

    private val radiusOnMapScaled = object : ISize {
        // Computed when asked, from the current accuracy and current lat/lng, then multiplied by
        // scale: radiusOnMap returning 20 at scale 0.5 gives 10. It shares the tempDoubleArray
        // buffer with setShapesLocation.
        override fun at(scale: Double): Double = mapProjection.radiusOnMap(accuracyFrac.current, lat, lng, tempDoubleArray) * scale
    }

    private var accuracy: Double
        get() = accuracyFrac.current
        set(value) {
            // Ending the animation right after starting it makes the value jump to the target.
            animateAccuracy(value)
            accuracyAnim.endAnimation()
        }

    private fun setShapesRadius() {
        circleShape.setRadius(radiusOnMapScaled)
    }

    /** Shows the user current radius estimation on the map */
    fun animateAccuracy(value: Double) {
        // Starts from the current animated value, so a call during an animation continues from
        // wherever it is.
        accuracyFrac.set(accuracy, value)
        accuracyAnim.startAnimation(animationMillis)
    }

    private val bearingFrac: AnimatedFloat = AnimatedFloat()
    private val bearingAnim: FractionAnimation = FractionAnimation(runAnimation, *arrayOf(bearingFrac), onUpdate = { setShapesBearing() })

    private val animationMillis = 100

    private var bearing: Float
        get() = bearingFrac.current % 360
        set(value) {
            animateBearing(value)
            bearingAnim.endAnimation()
        }

    private fun setShapesBearing() {
        // Uses the raw animated value, not the one reduced modulo 360.
        dynamicMarkerShape.rotation = bearingFrac.current
    }

    /** Shows the device current bearing angle on the map marker */
    fun animateBearing(value: Float, millis: Int = animationMillis) {
        bearingFrac.set(bearing, degreesCloseTo(bearing, value))
        bearingAnim.startAnimation(millis)
    }

    private val latFrac: AnimatedDouble = AnimatedDouble()
    private val lngFrac: AnimatedDouble = AnimatedDouble()
    private val tempDoubleArray: DoubleArray = DoubleArray(2)
    private val locationAnim: FractionAnimation = FractionAnimation(runAnimation, *arrayOf(latFrac, lngFrac), onUpdate = { setShapesLocation() })

    private fun setShapesLocation() {
        // Both children receive the same point, so the circle stays centered on the marker.
        val mapPoint = mapProjection.locationToMap(latFrac.current, lngFrac.current, tempDoubleArray)
        val x = mapPoint[0]
        val y = mapPoint[1]
        dynamicMarkerShape.setPoint(x, y)
        circleShape.setPoint(x, y)
    }

    private val lat: Double
        get() = latFrac.current
    private val lng: Double
        get() = lngFrac.current

    private var location: GeoLocation
        get() = GeoLocation(lat, lng)
        set(loc) {
            val (lat, lng) = loc
            setLocation(lat, lng)
        }

    private fun setLocation(lat: Double, lng: Double) {
        animateLocation(lat, lng)
        locationAnim.endAnimation()
    }

    private fun animateLocation(lat: Double, lng: Double) {
        // lat and lng are driven by one animation, so they move together.
        latFrac.set(latFrac.current, lat)
        lngFrac.set(lngFrac.current, lng)
        locationAnim.startAnimation(animationMillis)
    }

    /** Smoothly animates the user's location on the map */
    fun animateLocation(endLocation: GeoLocation) {
        val (lat, lng) = endLocation
        animateLocation(lat, lng)
    }

    /**
     * Must stay declared after the three animations; properties initialize in order, so placing it
     * earlier would fill the array with nulls.
     */
    private val animations = arrayOf(accuracyAnim, bearingAnim, locationAnim)


    fun cancelAnimation() {
        for (animation in animations)
            animation.cancelAnimation()
    }

    /**
     * Leaves every value at its target.
     */
    fun endAnimation(): Unit = animations.forEach(FractionAnimation::endAnimation)

    private val animation = object : Animation {
        override fun updateValues(): Boolean = this@MyLocationShape.updateValues()
    }

    private fun updateValues(): Boolean {
        var animating = false
        for (animation in animations) {
            // The non-short-circuit or advances every animation even after an earlier one returned
            // true.
            animating = animating or animation.updateValues()
        }
        return animating
    }

}
