/*
 * Turns one lambda into a TextWatcher that acts only after text changes, leaving the other two
 * callbacks empty. Equality and hash follow the wrapped lambda, so watchers built around the same
 * function object compare equal. setString adapts a String consumer by converting each Editable.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.text.Editable
import android.text.TextWatcher

class AfterTextChangedWatcher(private val afterTextChanged: (Editable) -> Unit) : TextWatcher {
  companion object {
    fun setString(setString: (String) -> Unit): AfterTextChangedWatcher =
        AfterTextChangedWatcher { setString(it.toString()) }
  }

  override fun afterTextChanged(s: Editable) = afterTextChanged.invoke(s)

  override fun equals(other: Any?): Boolean =
      other is AfterTextChangedWatcher && this.afterTextChanged == other.afterTextChanged

  override fun hashCode(): Int = afterTextChanged.hashCode()

  override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    // Do nothing
  }

  override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    // Do nothing
  }
}
