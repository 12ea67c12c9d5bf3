/*
 * Swaps a given Typeface in for both drawing and measuring text, and fakes bold or italic when the
 * paint's previous typeface had a style the new one lacks.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.prayers

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(family: String, private val newType: Typeface) :
    TypefaceSpan(family) {
    constructor(newType: Typeface) : this("", newType)

    override fun updateDrawState(ds: TextPaint) = applyCustomTypeFace(ds, newType)
    override fun updateMeasureState(paint: TextPaint) = applyCustomTypeFace(paint, newType)

    // Emulates bold/italic of the previous typeface that the new one doesn't provide
    private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
        val oldStyle = paint.typeface?.style ?: 0
        // Style bits set on the old typeface but missing from the new one. For example, an old
        // BOLD_ITALIC (3) with a new BOLD (1) leaves 2, so only italic is faked.
        val fake = oldStyle and (tf.style).inv()
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }
        if (fake and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }
        paint.typeface = tf
    }
}
