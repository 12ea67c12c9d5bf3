/*
 * Adds a Checkable state to an image view and passes it to drawables as state_checked.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view with a checked state, added to its drawable state so that a selector source
 * (state_checked) follows it, e.g. an arrow that turns when a list opens.
 */
class CheckedImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs), Checkable {

    private var checked = false

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) {
        // Returning early on an unchanged value skips a needless drawable state refresh.
        if (this.checked == checked) return
        this.checked = checked
        refreshDrawableState()
    }

    override fun toggle() = setChecked(!checked)

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so the checked state can be merged into the array the
        // superclass builds.
        val state = super.onCreateDrawableState(extraSpace + 1)
        if (checked) mergeDrawableStates(state, CHECKED_STATE)
        return state
    }

    private companion object {
        val CHECKED_STATE = intArrayOf(android.R.attr.state_checked)
    }
}
