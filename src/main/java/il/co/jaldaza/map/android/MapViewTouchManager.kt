/*
 * Turns touch detector callbacks into camera changes through a CameraAnimator. That animator is
 * fetched on every use, and each action is skipped when it is null. Pixel coordinates are divided
 * by screen density before reaching the camera. Flings are replayed by an OverScroller ticked by a
 * long-running ValueAnimator, which feeds successive scroller positions as camera moves. Every
 * move, tap and new fling first cancels any running fling. Single taps become MapViewClickEvents
 * for the registered click listener.
 */
package il.co.jaldaza.map.android

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.MotionEvent
import android.widget.OverScroller

import il.co.jaldaza.geo.math.degreesFromRadians
import il.co.jaldaza.map.CameraAnimator
import il.co.jaldaza.map.view.ViewClickChecker
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * Manages touch events causing camera to change.
 */
internal class MapViewTouchManager(
    private val context: Context,
    private val getCameraAnimator: () -> CameraAnimator?,
    private val viewClickChecker: ViewClickChecker
) {
    companion object {
        /**
         * Factor handed to setZoomOnView on a double tap.
         */
        private const val ZOOM_FACTOR_ON_DOUBLE_CLICK = 2.0
    }

    private inner class MapViewTouchDetectorListenerImpl : MapViewTouchDetector.Listener {
        /**
         * Read once, when the listener is created.
         */
        val density = context.getDensity().toDouble()
        val scroller = OverScroller(context)
        /**
         * The animated 0..0 value is never read. The animator only serves as a per-frame tick and
         * runs until the scroller finishes or stopFling cancels it.
         */
        private val scrollerAnimator = ValueAnimator.ofInt(0, 0).apply {
            duration = Long.MAX_VALUE
            val listener = object : ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
                // After a start, repeat or cancel, the first frame only records a position. The
                // step is therefore always between two frames of the same fling.
                private var hasPrev = false
                private var prevX = 0
                private var prevY = 0

                override fun onAnimationUpdate(animation: ValueAnimator) {
                    // The unqualified cancel() resolves to the enclosing ValueAnimator, ending the
                    // tick once the fling has decayed.
                    if (scroller.isFinished) {
                        cancel()
                    } else {
                        scroller.computeScrollOffset()
                        val currX = scroller.currX
                        val currY = scroller.currY
                        if (hasPrev) {
                            // For example, prev (100, 200) and curr (110, 205) move the camera by
                            // that 10 by 5 pixel step, converted to density units.
                            onFlingStep(prevX, prevY, currX, currY)
                        }
                        hasPrev = true
                        prevX = currX
                        prevY = currY
                    }
                }

                override fun onAnimationStart(animation: Animator) {
                    hasPrev = false
                }

                override fun onAnimationRepeat(animation: Animator) {
                    hasPrev = false
                }

                override fun onAnimationCancel(animation: Animator) {
                    hasPrev = false
                }

                override fun onAnimationEnd(animation: Animator) {
                }
            }
            addUpdateListener(listener)
            addListener(listener)
        }

        private fun getCameraAnimator() = this@MapViewTouchManager.getCameraAnimator.invoke()

        override fun onTwoFingersTap(f1x: Float, f1y: Float, f2x: Float, f2y: Float) {
        }

        override fun onDoubleTap(x: Float, y: Float) {
            // Stops a running fling so it does not keep moving the camera alongside the zoom.
            stopFling()
            getCameraAnimator()?.animate {
                setZoomOnView(
                    x / density,
                    y / density,
                    ZOOM_FACTOR_ON_DOUBLE_CLICK
                )
            }
        }

        override fun onTinyMoveContinue(startX: Float, startY: Float) {
            mapViewClickListener?.onMoveStart()
        }

        override fun onTinyMoveStop(startX: Float, startY: Float) {
        }

        override fun oneFingerMove(x1: Float, y1: Float, x2: Float, y2: Float) {
            stopFling()
            getCameraAnimator()?.moveOnView(
                x1 / density,
                y1 / density,
                x2 / density,
                y2 / density,
            )
        }

        override fun twoFingerMove(
            f1x1: Float,
            f1y1: Float,
            f1x2: Float,
            f1y2: Float,
            f2x1: Float,
            f2y1: Float,
            f2x2: Float,
            f2y2: Float
        ) {
            stopFling()
            // Vectors from finger 1 to finger 2 before and after the step.
            val dx1 = f2x1 - f1x1
            val dy1 = f2y1 - f1y1
            val dx2 = f2x2 - f1x2
            val dy2 = f2y2 - f1y2
            val newDiagonalSquared = dx2 * dx2 + dy2 * dy2
            val oldDiagonalSquared = dx1 * dx1 + dy1 * dy1
            // The ratio of finger distances. For example, a distance going from 100 to 200 pixels
            // gives a zoom ratio of 2.
            val zoomRatio = sqrt(newDiagonalSquared / oldDiagonalSquared)
            val angleFrom1To2Before = atan2(dy1, dx1)
            val angleFrom1To2Now = atan2(dy2, dx2)
            // For example, if the line between the fingers turns from horizontal to 45°
            // upward-right, atan2 goes from 0 to π/4 and the rotation is 45 degrees.
            val angleDiff = angleFrom1To2Now - angleFrom1To2Before
            val rotation = degreesFromRadians(angleDiff)
            // Midpoints of the two fingers before and after. The camera moves from the old
            // midpoint to the new one.
            val f1x = (f1x1 + f2x1) / 2
            val f1y = (f1y1 + f2y1) / 2
            val f2x = (f1x2 + f2x2) / 2
            val f2y = (f1y2 + f2y2) / 2
            getCameraAnimator()?.moveOnView(
                f1x / density,
                f1y / density,
                f2x / density,
                f2y / density,
                zoomRatio.toDouble(),
                rotation
            )
        }

        fun stopFling() {
            // Cancelling fires onAnimationCancel, which clears hasPrev.
            scrollerAnimator.cancel()
        }

        /**
         * Integer scroller pixels are divided by the Double density, like any other move.
         */
        internal fun onFlingStep(x1: Int, y1: Int, x2: Int, y2: Int) {
            getCameraAnimator()?.moveOnView(
                x1 / density,
                y1 / density,
                x2 / density,
                y2 / density,
            )
        }

        override fun onFling(
            eDown: MotionEvent?,
            eMove: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ) {
            stopFling()
            val x = eMove.x
            val y = eMove.y
            // Starts at the point where the finger lifted, with unbounded limits and no
            // overscroll, so only the scroller's deceleration ends the fling.
            scroller.fling(
                x.toInt(),
                y.toInt(),
                velocityX.toInt(),
                velocityY.toInt(),
                Int.MIN_VALUE,
                Int.MAX_VALUE,
                Int.MIN_VALUE,
                Int.MAX_VALUE,
                0,
                0
            )
            // onAnimationStart clears hasPrev, so the first tick only records the start position.
            scrollerAnimator.start()
        }

        override fun onSingleTap(x: Float, y: Float): Boolean {
            stopFling()
            val clickEvent = MapViewClickEvent(
                x / density.toFloat(),
                y / density.toFloat(),
                viewClickChecker
            )
            // The tap is reported as consumed only when a click listener is set.
            return mapViewClickListener?.let {
                it.onClick(clickEvent)
                true
            } ?: false
        }
    }

    private val detector = MapViewTouchDetector(context, MapViewTouchDetectorListenerImpl())

    fun onTouchEvent(event: MotionEvent): Boolean {
        return detector.onTouchEvent(event)
    }

    private var mapViewClickListener: MapViewClickListener? = null

    fun setMapViewClickListener(listener: MapViewClickListener?) {
        mapViewClickListener = listener
    }
}
