/*
 * Shows or hides an end compound drawable depending on whether the field has text. A touch
 * released inside the end compound padding counts as a tap on that icon.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.doAfterTextChanged
import il.co.jaldaza.cemeterynavigation.R

/**
 * An edit text that shows a clear icon at its end while it holds text; releasing a touch on the
 * icon empties the text.
 */
class ClearableEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        showClearIcon(!text.isNullOrEmpty())
        // Listens to every text change, so both setText and clear update the icon.
        doAfterTextChanged { showClearIcon(!it.isNullOrEmpty()) }
    }

    private fun showClearIcon(show: Boolean) =
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (show) R.drawable.ic_clear else 0, 0)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && !text.isNullOrEmpty()) {
            // The end is on the left in right-to-left layouts.
            val x = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) width - event.x else event.x
            // compoundPaddingEnd covers the icon and its padding, so the whole end strip is the
            // hit area. For example, with width 300 and padding 48, any x from 252 is accepted.
            if (x >= width - compoundPaddingEnd) {
                text?.clear()
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
