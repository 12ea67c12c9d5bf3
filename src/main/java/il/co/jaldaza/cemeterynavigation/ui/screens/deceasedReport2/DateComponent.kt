/*
 * Wraps an inflated date form: it shows a Gregorian and a Hebrew date as text, reports taps on the
 * Gregorian date through onDateClick, and mirrors an after-sunset switch through
 * afterSunsetChecked. A switch flipped by the user and a value set from code both go through the
 * same setter, so onAfterSunsetChange sees both kinds of change.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedReport2

import android.content.Context
import android.view.View
import android.widget.Switch
import android.widget.TextView

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.setTextOrGone
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import il.co.jaldaza.kmp.time.LocalDate

class DateComponent(private val componentView: View) {
    val context: Context = componentView.context

    private val texts: NavigationTexts = context.texts()

    private val view_afterSunset: Switch = componentView.findViewById(R.id.reportForm_date_afterSunset)
    private val view_gre: TextView = componentView.findViewById(R.id.reportForm_date_gre)
    private val view_heb: TextView = componentView.findViewById(R.id.reportForm_date_heb)
    private val view_title: TextView = componentView.findViewById(R.id.reportForm_date_title)

    init {
        view_afterSunset.setOnCheckedChangeListener { _, isChecked ->
            afterSunsetChecked = isChecked
        }
    }

    var onDateClick: (() -> Unit)? = null
        set(value) {
            field = value
            // The click listener is replaced on each assignment, and setting null still leaves a
            // listener in place, so the view stays clickable but does nothing.
            view_gre.setOnClickListener { value?.invoke() }
        }
    var onAfterSunsetChange: ((Boolean) -> Unit)? = null

    fun setTitle(text: String) {
        view_title.text = text
    }

    var afterSunsetChecked: Boolean
        get() = view_afterSunset.isChecked
        set(value) {
            // If the value is already set, the switch does not fire its listener again, but
            // onAfterSunsetChange is still called on every set.
            view_afterSunset.isChecked = value
            onAfterSunsetChange?.invoke(value)
        }
    var afterSunsetEnabled: Boolean
        get() = view_afterSunset.isEnabled
        set(value) {
            view_afterSunset.isEnabled = value
        }
    fun showDate(value: LocalDate?) {
        // A null date sets the text to null, which a TextView shows as empty, while the view stays
        // visible.
        view_gre.text = value?.let { texts.dateGre(it) }
    }
    fun showHebrewDate(value: LocalDate?) {
        view_heb.setTextOrGone(value?.let { texts.dateHeb(it) })
    }
}
