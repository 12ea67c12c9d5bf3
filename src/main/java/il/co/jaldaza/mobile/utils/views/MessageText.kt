@file:JvmName("FetchViewInterfaceKt")

package il.co.jaldaza.mobile.utils.views

import android.widget.TextView
import androidx.core.view.isVisible

private const val THREE_DOTS_CHARACTER = '\u2026'

/**
 * Shows the message in the given color, or hides the text view when the message is blank.
 */
fun setMessageText(
    textView: TextView,
    message: CharSequence?,
    textColor: Int,
) {
    // Whitespace-only text counts as blank, so the view is hidden rather than showing empty space.
    if(message.isNullOrBlank()) {
        textView.isVisible = false
    } else {
        // Text and color are set before the view becomes visible.
        textView.text = message
        textView.setTextColor(textColor)
        textView.isVisible = true
    }
}
