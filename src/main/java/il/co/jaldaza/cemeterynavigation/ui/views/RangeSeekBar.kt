/*
 * Draws a track, the selected span between two thumbs, and a value label over each thumb, and
 * turns horizontal drags into new thumb positions. The selection is stored as fractions from 0 to
 * 1. normalize and valueOf convert between fractions and the absolute range, and xOf and
 * normalizedAt convert between fractions and pixels. Dragging changes only the fractions and
 * redraws; the listener is told once, on release.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import il.co.jaldaza.cemeterynavigation.R
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * A bar with two thumbs that picks selectedMinValue..selectedMaxValue out of the range given to
 * setRangeValues, each thumb labelled with its value. The thumbs are dragged by touch and never
 * cross; the listener hears the values when a drag ends. The selection is kept as fractions of the
 * range, so a new range keeps the thumbs where they are (at first, the whole range).
 */
class RangeSeekBar<T : Number> @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    interface OnRangeSeekBarChangeListener<T> {
        fun onRangeSeekBarValuesChanged(bar: RangeSeekBar<*>, minValue: T, maxValue: T)
    }

    private enum class Thumb { Min, Max }

    private val density = resources.displayMetrics.density
    /**
     * The touch radius is twice the thumb radius, so a thumb can be grabbed within 20 dp of its
     * centre.
     */
    private val thumbRadius = 10 * density
    private val touchRadius = 2 * thumbRadius
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4 * density }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Uses scaledDensity so the labels follow the user's font size setting.
        textSize = 12 * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
        color = ContextCompat.getColor(context, R.color.colorDarkBlue)
    }
    private val trackColor = ContextCompat.getColor(context, R.color.colorlightGray)
    private val selectedColor = ContextCompat.getColor(context, R.color.colorMain)

    /** A value of the type T stands for, telling what selected values are made into. */
    private var numberType: Number = 0
    /**
     * The defaults of 0 to 100 hold until setRangeValues is called.
     */
    private var absoluteMin = 0.0
    private var absoluteMax = 100.0
    private var normalizedMin = 0.0
    private var normalizedMax = 1.0
    /**
     * Set on ACTION_DOWN over a thumb and cleared on release or cancel; null means no drag is in
     * progress.
     */
    private var pressedThumb: Thumb? = null
    private var valueToString: (T) -> String = { it.toString() }
    private var listener: OnRangeSeekBarChangeListener<T>? = null

    fun setRangeValues(min: T, max: T) {
        // The type of min decides what valueOf returns; for example, an Int min gives rounded Int
        // values.
        numberType = min
        absoluteMin = min.toDouble()
        absoluteMax = max.toDouble()
        // The fractions are not reset. A thumb at 0.5 of 0 to 100 (showing 50) shows 10 after the
        // range becomes 0 to 20.
        invalidate()
    }

    /** Setting it past the max thumb moves the max thumb along. */
    var selectedMinValue: T
        get() = valueOf(normalizedMin)
        set(value) {
            // A value outside the range is clamped to its end; for example, 150 in 0 to 100 puts
            // the thumb at 1.0.
            normalizedMin = normalize(value)
            normalizedMax = maxOf(normalizedMax, normalizedMin)
            invalidate()
        }

    /** Setting it below the min thumb moves the min thumb along. */
    var selectedMaxValue: T
        get() = valueOf(normalizedMax)
        set(value) {
            normalizedMax = normalize(value)
            normalizedMin = minOf(normalizedMin, normalizedMax)
            invalidate()
        }

    fun setValueToString(valueToString: (T) -> String) {
        this.valueToString = valueToString
    }

    fun setOnRangeSeekBarChangeListener(listener: OnRangeSeekBarChangeListener<T>?) {
        this.listener = listener
    }

    /**
     * A range with min equal to max maps every value to 0.0 and so never divides by zero.
     * Otherwise 25 in 0 to 100 gives 0.25.
     */
    private fun normalize(value: T): Double =
        if (absoluteMax == absoluteMin) 0.0
        else ((value.toDouble() - absoluteMin) / (absoluteMax - absoluteMin)).coerceIn(0.0, 1.0)

    @Suppress("UNCHECKED_CAST")
    private fun valueOf(normalized: Double): T {
        // Reverses normalize: 0.25 in 10 to 50 gives 10 + 0.25 × 40 = 20.0, which is then
        // converted according to numberType.
        val value = absoluteMin + normalized * (absoluteMax - absoluteMin)
        // Any type other than Int, Long or Float, such as Double, keeps the double value as it is.
        return when (numberType) {
            is Int -> value.roundToInt()
            is Long -> value.roundToLong()
            is Float -> value.toFloat()
            else -> value
        } as T
    }

    //region geometry
    private val trackStart get() = paddingLeft + thumbRadius
    /**
     * The track is inset by a thumb radius at each end, so thumbs at 0 or 1 are not clipped.
     */
    private val trackEnd get() = width - paddingRight - thumbRadius
    /**
     * The track sits one label line below the top padding, plus a thumb radius.
     */
    private val trackY get() = paddingTop + textPaint.fontSpacing + thumbRadius

    private fun xOf(normalized: Double) = (trackStart + normalized * (trackEnd - trackStart)).toFloat()

    /**
     * A track of zero or negative width maps every x to 0.0. Otherwise x is clamped to the track,
     * so a drag past either end stops at 0 or 1.
     */
    private fun normalizedAt(x: Float): Double =
        if (trackEnd <= trackStart) 0.0 else ((x - trackStart) / (trackEnd - trackStart)).toDouble().coerceIn(0.0, 1.0)
    //endregion

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height fits one label line and one thumb diameter. The width asks for 200 dp,
        // subject to the measure spec.
        val height = paddingTop + textPaint.fontSpacing + 2 * thumbRadius + paddingBottom
        setMeasuredDimension(
            resolveSize((200 * density).toInt(), widthMeasureSpec),
            resolveSize(height.roundToInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val minX = xOf(normalizedMin)
        val maxX = xOf(normalizedMax)
        paint.color = trackColor
        canvas.drawLine(trackStart, trackY, trackEnd, trackY, paint)
        paint.color = selectedColor
        // The selected span is drawn over the grey track, and the thumbs are drawn over both.
        canvas.drawLine(minX, trackY, maxX, trackY, paint)
        canvas.drawCircle(minX, trackY, thumbRadius, paint)
        canvas.drawCircle(maxX, trackY, thumbRadius, paint)
        drawLabel(canvas, valueToString(selectedMinValue), minX)
        drawLabel(canvas, valueToString(selectedMaxValue), maxX)
    }

    /** Centred over the thumb, but kept inside the view. */
    private fun drawLabel(canvas: Canvas, text: String, x: Float) {
        val half = textPaint.measureText(text) / 2
        // A label as wide as the view or wider is centred. Otherwise its centre is clamped so the
        // whole label stays inside; for example, a 40 px label over x 5 is drawn at 20.
        val labelX = if (2 * half >= width) width / 2f else x.coerceIn(half, width - half)
        // Placing the baseline at paddingTop minus the ascent puts the top of the text at the
        // padding.
        canvas.drawText(text, labelX, paddingTop - textPaint.ascent(), textPaint)
    }

    /**
     * The nearer thumb within reach; when both are in one place, the one with room towards x (the
     * min thumb at the end of the bar).
     */
    private fun thumbAt(x: Float): Thumb? {
        val dMin = abs(x - xOf(normalizedMin))
        val dMax = abs(x - xOf(normalizedMax))
        return when {
            // A touch further than touchRadius from both thumbs grabs nothing.
            minOf(dMin, dMax) > touchRadius -> null
            dMin < dMax -> Thumb.Min
            dMax < dMin -> Thumb.Max
            else -> if (x < xOf(normalizedMin) || normalizedMin == 1.0) Thumb.Min else Thumb.Max
        }
    }

    private fun drag(thumb: Thumb, x: Float) {
        val normalized = normalizedAt(x)
        when (thumb) {
            // Each thumb stops at the other one, so the min fraction never exceeds the max.
            Thumb.Min -> normalizedMin = minOf(normalized, normalizedMax)
            Thumb.Max -> normalizedMax = maxOf(normalized, normalizedMin)
        }
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A down away from both thumbs returns false, so this view gets no further events
                // from that gesture.
                pressedThumb = thumbAt(event.x) ?: return false
                // Stops a scrolling parent from taking over the drag once a thumb is held.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> pressedThumb?.let { drag(it, event.x) }
            MotionEvent.ACTION_UP -> pressedThumb?.let {
                drag(it, event.x)
                pressedThumb = null
                // The listener is told only here, on release, with the final values.
                listener?.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue)
            }
            // A cancel keeps the last dragged position but does not tell the listener.
            MotionEvent.ACTION_CANCEL -> pressedThumb = null
        }
        // While the view is enabled, every event of a gesture that started on a thumb is consumed.
        return true
    }
}
