/*
 * Turns raw Android touch events into map gestures for a Listener. Each event first goes to a
 * platform gesture detector that reports flings, single taps and double taps. Only when that
 * detector does not consume the event does the raw handler run. The raw handler keeps the last
 * positions of pointers 0 and 1 and the last pointer count. From these it reports one- or
 * two-finger moves as steps from the previous position to the current one.
 */
package il.co.jaldaza.map.android

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent

import androidx.core.view.GestureDetectorCompat
import androidx.core.view.MotionEventCompat

/**
 * Detects taps, flings and one- or two-finger moves and reports them to a [Listener].
 */
class MapViewTouchDetector(context: Context, private val listener: Listener) {

    /**
     * The Boolean each callback returns decides whether the raw handler also sees the event.
     */
    private val detectorForFlinging = GestureDetectorCompat(
        context,
        object : GestureDetector.SimpleOnGestureListener() {

            override fun onFling(
                eDown: MotionEvent?,
                eMove: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                listener.onFling(eDown, eMove, velocityX, velocityY)
                // Consuming the fling means the raw handler skips the event that ended it.
                return true
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // The listener's answer is passed through, so false lets the raw handler process
                // the same event.
                return listener.onSingleTap(e.x, e.y)
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                listener.onDoubleTap(e.x, e.y)
                return true
            }
        }
    )
    /**
     * Position of pointer index 0 at the last recorded event, used as the start of the next move
     * step.
     */
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Updated only when two or more pointers are down, so these values are read only while the
     * pointer count is unchanged and above one.
     */
    private var lastX1 = 0f
    private var lastY1 = 0f
    /**
     * Starts at 0, so the first ACTION_MOVE without a recorded ACTION_DOWN only resynchronises.
     */
    private var lastPointerCount = 0

    private fun updateLastPosition(event: MotionEvent) {
        lastX = event.x
        lastY = event.y
        val pointerCount = event.pointerCount
        if (event.pointerCount > 1) {
            lastX1 = event.getX(1)
            lastY1 = event.getY(1)
        }
        lastPointerCount = pointerCount
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        // Short-circuit: thisOnTouchEvent runs only when the gesture detector returns false.
        return detectorForFlinging.onTouchEvent(event) || thisOnTouchEvent(event)
    }

    private fun thisOnTouchEvent(event: MotionEvent): Boolean {
        when (MotionEventCompat.getActionMasked(event)) {
            MotionEvent.ACTION_DOWN -> {
                listener.onTinyMoveContinue(event.x, event.y)
                updateLastPosition(event)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val pointerCount = event.pointerCount
                // For example, when a second finger lands the count goes from 1 to 2. Positions
                // are then only re-recorded, so no step is computed between points taken from
                // different fingers.
                if (lastPointerCount != pointerCount) {
                    updateLastPosition(event)
                    return false
                } else {
                    if (pointerCount == 1) {
                        listener.oneFingerMove(lastX, lastY, event.x, event.y)
                    } else {
                        listener.twoFingerMove(
                            lastX,
                            lastY,
                            event.x,
                            event.y,
                            lastX1,
                            lastY1,
                            event.getX(1),
                            event.getY(1)
                        )
                    }
                    // The current positions become the start of the next step.
                    updateLastPosition(event)
                    return true
                }
            }
            else -> {
                // Up, cancel and pointer up or down actions are ignored. The next move with a
                // different pointer count resynchronises.
                return false
            }
        }
    }

    interface Listener {
        fun onTwoFingersTap(f1x: Float, f1y: Float, f2x: Float, f2y: Float)
        fun onSingleTap(x: Float, y: Float): Boolean
        fun onTinyMoveContinue(startX: Float, startY: Float)
        fun onTinyMoveStop(startX: Float, startY: Float)
        fun oneFingerMove(x1: Float, y1: Float, x2: Float, y2: Float)
        fun twoFingerMove(
            f1x1: Float,
            f1y1: Float,
            f1x2: Float,
            f1y2: Float,
            f2x1: Float,
            f2y1: Float,
            f2x2: Float,
            f2y2: Float
        )

        fun onFling(eDown: MotionEvent?, eMove: MotionEvent, velocityX: Float, velocityY: Float)
        fun onDoubleTap(x: Float, y: Float)
    }
}
