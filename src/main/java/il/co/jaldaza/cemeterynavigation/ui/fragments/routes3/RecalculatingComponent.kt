/*
 * Sets the recalculation header text: the caller's string when one is given, otherwise the default
 * recalculating message resource.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import il.co.jaldaza.cemeterynavigation.R

class RecalculatingComponent(private val componentView: View) {
    private val navScreen_recalc_text = componentView.findViewById<AppCompatTextView>(R.id.navScreen_recalc_text)
    /**
     * Calling show() with no argument restores the default text after a custom text was shown.
     */
    fun show(text: String? = null) {
        if (text != null) {
            navScreen_recalc_text.text = text
        } else {
            navScreen_recalc_text.setText(R.string.x_navigation_header_recalculating_message)
        }
    }
}
