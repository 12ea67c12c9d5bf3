/*
 * Renders text into a bitmap, or only measures it, by laying it out with a StaticLayout at
 * density-scaled pixel size. Both public methods share one path, and measuring skips only the
 * bitmap creation. The bounds are given in unscaled units and shifted for the style's alignment,
 * while the bitmap is in pixels. The one TextPaint is reconfigured on every call.
 */
package il.co.jaldaza.map

import android.graphics.Bitmap
import android.graphics.Bitmap.Config.ARGB_8888
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import il.co.jaldaza.map.platform.IBitmap
import il.co.jaldaza.map.shapes.TextStyle
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class TextBitmapFactoryImpl(private val density: Double = 2.0) : TextBitmapFactory {
    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG)

    /**
     * Cap on paragraph width in unscaled units, and a width of 0 in the parameters means this cap
     * is used.
     */
    private val maxTextWidth = 800.toDouble()

    override fun newTextBitmap(parameters: TextBitmapFactory.Parameters): BoundBitmap =
        newMultiLineTextBitmap(parameters, true)
            .let { (bitmap, contentBounds) -> BoundBitmap(bitmap!!, contentBounds) }

    override fun measureTextBounds(parameters: TextBitmapFactory.Parameters): Rectangle =
        newMultiLineTextBitmap(parameters, false).second

    private fun bitmapBoundsWithAlignment(
        leftAlignedBounds: Rectangle,
        alignment: TextStyle.Alignment
    ): Rectangle {
        // The bounds arrive in pixels and dividing by density returns them to unscaled units, so
        // 200x60 at density 2 gives 100x30.
        var result = leftAlignedBounds.scale(1.0 / density)
        when (alignment) {
            TextStyle.Alignment.Left -> {
            }
            // The box is shifted by half its size so its middle sits at the origin, so a 100x30
            // box is offset by (-50, -15).
            TextStyle.Alignment.Center -> {
                val halfWidth = -result.width / 2.0
                val halfHeight = -result.height / 2.0
                result = result.offset(halfWidth, halfHeight)
            }
            // The box is shifted by its full size, which leaves its bottom-right corner at the
            // origin.
            TextStyle.Alignment.Right -> {
                val width = -result.width
                val height = -result.height
                result = result.offset(width, height)
            }
        }
        return result
    }

    private fun newMultiLineTextBitmap(
        parameters: TextBitmapFactory.Parameters,
        createBitmap: Boolean
    ): Pair<IBitmap?, Rectangle> = newMultiLineTextBitmap(
        parameters.text,
        parameters.style,
        parameters.width,
        createBitmap
    )

    private fun newMultiLineTextBitmap(
        text: String,
        style: TextStyle,
        width: Double,
        createBitmap: Boolean
    ): Pair<IBitmap?, Rectangle> {
        // A width of 0 takes the cap, otherwise the smaller value wins, and then density turns it
        // into pixels, so width 300 at density 2 gives 600.
        val paraWidth = (if (width == 0.0) maxTextWidth else min(width, maxTextWidth)) * density
        paint.setDimensionsByStyle(style, density)
        // Lines are centered within the paragraph width, with a spacing multiplier of 1, no extra
        // spacing and no font padding.
        val layout = StaticLayout(
            text,
            paint,
            ceil(paraWidth).toInt(),
            Layout.Alignment.ALIGN_CENTER,
            1.toFloat(),
            0.toFloat(),
            false
        )

        // 1x1 placeholder used when the text has no visible extent
        fun fixed(): Pair<IBitmap?, Rectangle> {
            val bitmap = if (!createBitmap) null else {
                Bitmap.createBitmap(1, 1, ARGB_8888)
                    .let(::IBitmap)
            }
            return bitmap to Rectangle(0.0, 0.0, 1.0, 1.0)
        }

        val lineCount: Int = layout.lineCount
        require(lineCount != 0)

        // After centering, lines can start at different x positions, so the drawn text spans from
        // the smallest line left to the largest line right.
        var left = Float.POSITIVE_INFINITY
        for (i in 0 until lineCount) {
            left = min(left, layout.getLineLeft(i))
        }
        var right = Float.NEGATIVE_INFINITY
        for (i in 0 until lineCount) {
            right = max(right, layout.getLineRight(i))
        }
        // A span of zero width, as with empty text, falls back to the 1x1 placeholder.
        val bitmapWidth = ceil(right - left).toInt()
        val bitmapHeight: Int = layout.height
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            return fixed()
        }

        val bitmapBounds = bitmapBoundsWithAlignment(
            Rectangle(0.0, 0.0, bitmapWidth.toDouble(), bitmapHeight.toDouble()),
            style.alignment)

        val bitmap =
            if (!createBitmap) null
            else Bitmap.createBitmap((bitmapWidth), (bitmapHeight), ARGB_8888)
                .also { bitmap ->
                    Canvas(bitmap).run {
                        // Shifts drawing left so the leftmost line starts at x 0 of the bitmap.
                        translate(-left, 0.0f)
                        // The stroke pass runs first so the fill is drawn over it.
                        if (style.strokeWidth != 0.0) {
                            paint.style = Paint.Style.STROKE
                            paint.color = style.strokeColor.toArgb()
                            layout.draw(this)
                        }
                        paint.style = Paint.Style.FILL
                        paint.color = style.color.toArgb()
                        layout.draw(this)
                    }
                }.let(::IBitmap)
        return bitmap to bitmapBounds
    }
}
