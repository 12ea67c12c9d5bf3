/*
 * Toolbar whose title is shown in a centered, single-line TextView instead of the built-in title.
 * Its minimum height comes from the theme's action bar size. Both setTitle overloads route to a
 * child TextView that is created and added on first use.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.TextViewCompat
import il.co.jaldaza.cemeterynavigation.R

/**
 * Use as you would use Toolbar. Title will be centered.
 */
public class CenteredToolbar @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : Toolbar(context, attrs, defStyleAttr) {

  init {
    minimumHeight = context.getAttributeDimension(android.R.attr.actionBarSize).toInt()
  }

  private var _centeredTitleTextView: TextView? = null
  private val centeredTitleTextView: TextView
    get() {
      // The TextView is created on first access only. Later calls return the cached view, so it is
      // added to the toolbar once.
      var textView = _centeredTitleTextView
      if (textView == null) {
        textView = TextView(context).apply {
          setSingleLine()
          // Long titles stay on one line and end with an ellipsis.
          ellipsize = TextUtils.TruncateAt.END
          gravity = Gravity.CENTER
          TextViewCompat.setTextAppearance(this, R.style.AppBarTitle)
          layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
          ).apply {
            gravity = Gravity.CENTER
          }
        }

        addView(textView)
        _centeredTitleTextView = textView
      }

      return textView
    }

  override fun setTitle(resId: Int) {
    centeredTitleTextView.setText(resId)
  }

  override fun setTitle(title: CharSequence?) {
    centeredTitleTextView.text = title
  }
}
