/*
 * Tests the camera animation builder's gestures against the render matrices. build hands the
 * builder an Interaction that exposes the fixed camera and settings, captures the builder passed
 * to animate, and copies the camera with the builder's target, zoom and rotation. viewOf projects
 * a map point through matrices set from a position with the identity projection, so results can be
 * compared in view pixels.
 */
package il.co.jaldaza.map

import il.co.jaldaza.map.geometry.Point
import il.co.jaldaza.map.matrices.Matrices
import il.co.jaldaza.map.matrices.MatricesCalculations
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The camera builder's gesture maths against the render matrices: the map point under a pinch
 * pivot must stay under it.
 */
class CameraAnimationBuilderForAnimationTest {

    private val settings = CameraAnimator.CameraSettings(
        mapProjection = IdentityMapProjection,
        minScale = 0.25,
        maxScale = 64.0,
        mapBounds = Rectangle(-1000.0, -1000.0, 1000.0, 1000.0),
        defaultMapPoint = Point(0.0, 0.0),
        defaultScale = 1.0,
    )

    /**
     * Zoomed and rotated so the gestures are tested away from the trivial position, in a 400 by
     * 300 view.
     */
    private val camera = MutableCameraPosition().apply {
        targetLat = 10.0
        targetLng = 20.0
        zoom = 1.5
        rotation = 15f
        viewWidth = 400.0
        viewHeight = 300.0
    }

    private fun build(action: CameraAnimationBuilderForAnimation.() -> Unit): CameraPosition {
        var animated: CameraAnimationBuilderForAnimation? = null
        val builder = CameraAnimationBuilderForAnimation(object : CameraAnimationBuilderForAnimation.Interaction {
            override fun animate(b: CameraAnimationBuilderForAnimation) { animated = b }
            override val cameraPosition: CameraPosition get() = camera
            override val cameraSettings: CameraAnimator.CameraSettings get() = settings
        })
        // animateByAction is expected to call animate; if it doesn't, the !! below fails the test.
        builder.animateByAction(action)
        val result = animated!!
        // setBy copies the rest of the camera, such as the view size, so only the four animated
        // fields differ.
        return MutableCameraPosition().apply {
            setBy(camera)
            targetLat = result.targetLat
            targetLng = result.targetLng
            zoom = result.zoom
            rotation = result.rotation
        }
    }

    private fun viewOf(mapPoint: Point, position: CameraPosition): Point {
        val matrices = Matrices().apply { setBy(position, IdentityMapProjection) }
        // mapToView yields floats, hence the 0.01 px tolerance in assertSameViewPoint.
        val (x, y) = MatricesCalculations(matrices).mapToView(mapPoint.x, mapPoint.y)
        return Point(x.toDouble(), y.toDouble())
    }

    private fun assertSameViewPoint(expected: Point, actual: Point) {
        assertEquals(expected.x, actual.x, 1e-2)
        assertEquals(expected.y, actual.y, 1e-2)
    }

    private val mapPoint = Point(70.0, -30.0)

    @Test
    fun pinchZoomAndRotateKeepTheMapPointUnderThePivot() {
        val pivot = viewOf(mapPoint, camera)

        // A zoom factor of 2 on 1.5 gives 3.0, and 30 degrees on 15 gives 45.
        val after = build { setZoomOnView(pivot.x, pivot.y, 2.0, 30f) }

        assertEquals(3.0, after.zoom, 1e-9)
        assertEquals(45f, after.rotation, 1e-4f)
        assertSameViewPoint(pivot, viewOf(mapPoint, after))
    }

    @Test
    fun dragMovesTheMapPointFromOneViewPointToTheOther() {
        val from = viewOf(mapPoint, camera)

        // Drags from the point's current view position to (180, 40), and the point must end up
        // there.
        val after = build { setMoveOnView(from.x, from.y, 180.0, 40.0) }

        assertSameViewPoint(Point(180.0, 40.0), viewOf(mapPoint, after))
    }

    @Test
    fun aTargetSetByHandStaysAfterAResize() {
        val animator = CameraAnimator(settings, onAnimationStart = {})
        animator.setViewSize(400.0, 300.0)
        animator.setTarget(10.0, 20.0)
        // Doubling the view size must leave the target set by hand unchanged.
        animator.setViewSize(800.0, 600.0)

        assertEquals(10.0, animator.targetLat, 1e-9)
        assertEquals(20.0, animator.targetLng, 1e-9)
    }
}
