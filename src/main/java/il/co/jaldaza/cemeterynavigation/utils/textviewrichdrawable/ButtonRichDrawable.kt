package il.co.jaldaza.cemeterynavigation.utils.textviewrichdrawable

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * The button the place details layout declares for its content buttons (prayers, services, update,
 * memorial page); callers only look it up, set its click listener and anchor tooltips to it.
 */
class ButtonRichDrawable(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)
