/*
 * Holds an optional colour, typeface and absolute text size, and applies whichever are set as
 * spans over one range of a SpannableStringBuilder. A zero resource id means the attribute is not
 * set, so it produces no span.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.prayers

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt

internal class PrayerSpanner(
    context: Context,
    @ColorRes colorRes: Int = 0,
    private val typeface: Typeface? = null,
    @DimenRes fontSizeRes: Int = 0
) {
    private val color = if (colorRes == 0) -1 else ContextCompat.getColor(context, colorRes)
    /**
     * Pixel size rounded to a whole number, e.g. a dimension resolving to 17.6px gives 18.
     */
    private val fontSize = if (fontSizeRes == 0) 0 else
        context.resources.getDimension(fontSizeRes).roundToInt()

    private fun colorSpan() = if (color == -1) null else ForegroundColorSpan(color)
    private fun fontSpan() = if (typeface != null) CustomTypefaceSpan(typeface) else null
    private fun fontSize() = if (fontSize == 0) null else AbsoluteSizeSpan(fontSize)

    fun span(builder: SpannableStringBuilder, start: Int, end: Int) = arrayOf(
        colorSpan(), fontSpan(), fontSize()
    ).forEach {
        // INCLUSIVE_EXCLUSIVE leaves text appended after the range's end outside the span, so the
        // next appended section starts without these styles.
        if (it != null) builder.setSpan(it, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }
}
