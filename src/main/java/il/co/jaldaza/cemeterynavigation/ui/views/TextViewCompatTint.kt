/*
 * A text view that reads android:drawableTint from its XML attributes or the default text view
 * style, and tints the compound drawables it has when it is constructed.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.drawable.DrawableCompat

class TextViewCompatTint : AppCompatTextView {

    /**
     * Both shorter constructors chain down to the three-argument one, so the tint is read on every
     * construction path.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.textViewStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        // Applies android:drawableTint to the compound drawables
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.drawableTint), defStyleAttr, 0)
        try {

            // If the attribute is absent, no tint is applied, so the 0 fallback colour is never
            // used.
            if (a.hasValue(0)) {
                val tint = a.getColor(0, 0)
                for (drawable in getCompoundDrawablesRelative())
                    // Sides without a drawable are null and are skipped; mutate keeps the tint
                    // from reaching other users of the same drawable's shared state.
                    drawable?.let { DrawableCompat.setTint(DrawableCompat.wrap(it).mutate(), tint) }
            }
        } finally {
            // The typed array is recycled even if tinting throws.
            a.recycle()
        }
    }
}
