/*
 * Converts a scroll position into a "spot" and back again. A spot is a float: its whole part is
 * the character offset where a text line starts, and its fraction is the part of a line height by
 * which the view is scrolled above that line's top. Because a spot is tied to a character rather
 * than a pixel, it can be restored after the layout changes.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.prayers

import android.widget.TextView

import androidx.core.widget.NestedScrollView

class ScrollSpotExtractor(
    private val scrollView: NestedScrollView,
    private val textView: TextView,
) {
    fun getScrollSpot(): Float {
        val scrollY = scrollView.scrollY
        val layout = textView.layout
        val topOffset = -layout.topPadding
        // topOffset is minus the layout's top padding, so this branch covers scroll positions at
        // or above the text. It returns the distance above the text in line heights.
        if (scrollY <= topOffset) {
            // Area above the text (locked, padding)
            return -(scrollY - topOffset).toFloat() / textView.lineHeight
        }
        // The position is inside the text: character offset of the next line plus the fractional line offset
        val lineForVertical = layout.getLineForVertical(scrollY - 1)
        val topInLineForVertical = layout.getLineTop(lineForVertical + 1) - scrollY
        return layout.getLineStart(lineForVertical + 1) + topInLineForVertical.toFloat() / textView.lineHeight
    }

    fun setScrollSpot(spot: Float) {
        // The scroll is posted to the scroll view's queue instead of being applied during this
        // call.
        scrollView.post { setScrollSpotActual(spot) }
    }

    private fun setScrollSpotActual(spot: Float) {
        val characterIndex = spot.toInt()
        val lineY = ((spot - characterIndex) * textView.lineHeight).toInt()

        val layout = textView.layout
        val line = layout.getLineForOffset(characterIndex)
        val lineTop = if (line == 0) -layout.topPadding else layout.getLineTop(line)
        val pos = lineTop - lineY

        scrollView.scrollTo(0, pos)
    }
}
