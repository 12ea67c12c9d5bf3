/*
 * Sets up a TextPaint from a text style, scaling stroke width and text size by density, and
 * converts Android rects into Rectangle.
 */
package il.co.jaldaza.map

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import il.co.jaldaza.map.shapes.TextStyle

internal fun TextPaint.setDimensionsByStyle(style: TextStyle, density: Double) {
    textAlign = Paint.Align.LEFT
    // Style sizes are in unscaled units, so size 12 at density 2 gives 24-pixel text.
    strokeWidth = (style.strokeWidth * density).toFloat()
    textSize = (style.size * density).toFloat()
    typeface = Typeface.create(
        Typeface.DEFAULT, if (style.isBold) Typeface.BOLD else Typeface.NORMAL
    )
}

private fun RectF.toRectangle() = Rectangle(
    left.toDouble(),
    top.toDouble(),
    right.toDouble(),
    bottom.toDouble()
)

private fun Rect.toRectangle() = Rectangle(
    left.toDouble(),
    top.toDouble(),
    right.toDouble(),
    bottom.toDouble()
)
