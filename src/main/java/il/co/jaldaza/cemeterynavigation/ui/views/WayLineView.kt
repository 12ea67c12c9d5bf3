/*
 * Lays out three rows: top icons above the line, the coloured line itself, and icons with text
 * below it. Segment lengths are spread over the line's pixel length by SegmentList.forEachSegment
 * at draw time. Top icon positions are stored as fractions and scaled to the same length.
 * Drawables are cached by resource id and reused on later draws.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import il.co.jaldaza.cemeterynavigation.R

/**
 * Draws a route as one horizontal line from its start side: coloured runs sized by their lengths
 * (dashed where the style has a pattern), icons above the line at given distances, and under each
 * bottom segment its icon and text, centred in the segment.
 */
class WayLineView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    class LineStyle(val color: Int, val pattern: Boolean)

    class IconStyle(@DrawableRes val drawableRes: Int, val text: String)

    private val density = resources.displayMetrics.density
    /**
     * iconSize sets both the size of every icon and the height of the row above the line.
     */
    private val iconSize = (14 * density).toInt()
    private val lineWidth = 4 * density
    private val gap = 3 * density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = lineWidth }
    /**
     * Dashes are twice the line width long with gaps one line width long, which at 4 dp width
     * means 8 dp on and 4 dp off.
     */
    private val dash = DashPathEffect(floatArrayOf(2 * lineWidth, lineWidth), 0f)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 11 * resources.displayMetrics.scaledDensity
        color = ContextCompat.getColor(context, R.color.colorDarkBlue)
    }
    /**
     * Caches each drawable by resource id so later draws reuse it.
     */
    private val drawables = HashMap<Int, Drawable?>()

    /**
     * Empty until set, so a new view draws no line and no bottom row.
     */
    private var lineSegments: SegmentList<LineStyle> = SegmentList.empty
    private var bottomIconSegments: SegmentList<IconStyle> = SegmentList.empty
    /** Each icon's place as a fraction of the line, with its drawable. */
    private var topIcons: List<Pair<Float, Int>> = emptyList()

    fun setLineSegments(segments: List<Pair<LineStyle, Float>>) {
        lineSegments = SegmentList(segments)
        invalidate()
    }

    fun setBottomIconSegments(segments: List<Pair<IconStyle, Float>>) {
        bottomIconSegments = SegmentList(segments)
        invalidate()
    }

    /** Icons at distances along a line of totalLength. */
    fun setTopIcons(totalLength: Float, icons: List<Pair<Float, Int>>) {
        // Positions become fractions of totalLength clamped to 0..1; for example, 30 of 120 gives
        // 0.25. A non-positive total puts every icon at the start.
        topIcons = icons.map { (at, drawableRes) ->
            (if (totalLength > 0) at / totalLength else 0f).coerceIn(0f, 1f) to drawableRes
        }
        invalidate()
    }

    //region geometry
    private val lineStart get() = paddingLeft + iconSize / 2f
    /**
     * Half an icon is reserved at each side so icons centred on the line's ends still fit. The
     * length is clamped so it never goes negative in a narrow view.
     */
    private val lineLength get() = (width - paddingRight - iconSize / 2f - lineStart).coerceAtLeast(0f)
    /**
     * The line's centre lies below the top icon row and a gap, offset by half the stroke.
     */
    private val lineY get() = paddingTop + iconSize + gap + lineWidth / 2
    /**
     * The top of the bottom row lies below the line's lower edge and a gap.
     */
    private val bottomTop get() = lineY + lineWidth / 2 + gap

    /** x of a distance along the line, from the right in right-to-left layouts. */
    private fun xAt(offset: Float) =
        if (layoutDirection == LAYOUT_DIRECTION_RTL) lineStart + lineLength - offset else lineStart + offset
    //endregion

    override fun onDraw(canvas: Canvas) {
        // Read once so that all rows use the same pixel length.
        val length = lineLength
        lineSegments.forEachSegment(length, lineWidth) { style, start, end ->
            linePaint.color = style.color
            // The path effect is reset for solid styles because the one paint is shared by all
            // segments.
            linePaint.pathEffect = if (style.pattern) dash else null
            canvas.drawLine(xAt(start), lineY, xAt(end), lineY, linePaint)
        }
        // Each icon is centred horizontally on its point, with its top at the top padding.
        topIcons.forEach { (fraction, drawableRes) ->
            drawIcon(canvas, drawableRes, xAt(fraction * length) - iconSize / 2f, paddingTop.toFloat())
        }
        // Puts the vertical centre of the text on the centre of the bottom icons.
        val textY = bottomTop + iconSize / 2f - (textPaint.ascent() + textPaint.descent()) / 2
        bottomIconSegments.forEachSegment(length) { style, start, end ->
            val textWidth = textPaint.measureText(style.text)
            // The icon, gap and text together are centred on the middle of the segment.
            val left = xAt((start + end) / 2) - (iconSize + gap + textWidth) / 2
            drawIcon(canvas, style.drawableRes, left, bottomTop)
            canvas.drawText(style.text, left + iconSize + gap, textY, textPaint)
        }
    }

    private fun drawIcon(canvas: Canvas, @DrawableRes drawableRes: Int, left: Float, top: Float) {
        // A drawable that cannot be loaded is skipped.
        val drawable = drawables.getOrPut(drawableRes) { ContextCompat.getDrawable(context, drawableRes) } ?: return
        drawable.setBounds(left.toInt(), top.toInt(), left.toInt() + iconSize, top.toInt() + iconSize)
        drawable.draw(canvas)
    }
}
