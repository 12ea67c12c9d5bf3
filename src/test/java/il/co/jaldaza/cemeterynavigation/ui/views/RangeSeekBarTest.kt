/*
 * Tests the range seek bar by sending synthetic touch gestures to a bar laid out without a parent
 * at 300 by 80 px, over the values 1900 to 2000, and recording every pair the change listener
 * reports. Setting selected values from code reports nothing, so only drags add entries.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RangeSeekBarTest {

    /**
     * One (min, max) pair per listener call; tests compare the whole list, so an extra or missing
     * report fails them.
     */
    private val reported = mutableListOf<Pair<Int, Int>>()

    /** 300 px wide, so the middle of the track (x = 150) is the middle of the range. */
    private val bar = RangeSeekBar<Int>(RuntimeEnvironment.getApplication()).apply {
        setRangeValues(1900, 2000)
        setOnRangeSeekBarChangeListener(object : RangeSeekBar.OnRangeSeekBarChangeListener<Int> {
            override fun onRangeSeekBarValuesChanged(bar: RangeSeekBar<*>, minValue: Int, maxValue: Int) {
                reported += minValue to maxValue
            }
        })
        // Exact measure specs and a layout give the view its size without a parent; touch
        // positions are mapped against this width.
        measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY))
        layout(0, 0, 300, 80)
    }

    private fun drag(fromX: Float, toX: Float) {
        // Each drag is a down, one move and an up, all at y = 40, the vertical middle of the 80 px
        // height.
        listOf(MotionEvent.ACTION_DOWN to fromX, MotionEvent.ACTION_MOVE to toX, MotionEvent.ACTION_UP to toX)
            .forEach { (action, x) -> bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 40f, 0)) }
    }

    @Test
    fun draggingTheMinThumbSelectsAndReportsTheNewMin() {
        drag(0f, 150f)
        assertEquals(1950, bar.selectedMinValue)
        assertEquals(2000, bar.selectedMaxValue)
        assertEquals(listOf(1950 to 2000), reported)
    }

    @Test
    fun thumbsStopAtEachOtherAndAtTheEnds() {
        bar.selectedMaxValue = 1950
        // Dragging the min thumb to the right end stops it at the max thumb, 1950, and reports
        // (1950, 1950).
        drag(0f, 300f)
        assertEquals(1950, bar.selectedMinValue)
        drag(300f, 150f) // a touch away from both thumbs (now both at x = 150) moves nothing
        bar.selectedMinValue = 1900
        // With min back at 1900, x = 150 touches only the max thumb; dragging it past the right
        // end clamps it at 2000.
        drag(150f, 1000f)
        assertEquals(1900 to 2000, bar.selectedMinValue to bar.selectedMaxValue)
        assertEquals(listOf(1950 to 1950, 1900 to 2000), reported)
    }
}
