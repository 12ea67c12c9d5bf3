/*
 * Shows toasts one at a time: each call to show cancels the toast left by the previous call before
 * displaying the new one, so messages replace each other instead of queuing.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.content.Context
import android.widget.Toast

class ReusableToast(
    private val context: Context,
    @Suppress("MemberVisibilityCanBePrivate")
    private val toastDuration: Int = Toast.LENGTH_LONG
) {
    private var toast: Toast? = null

    /**
     * Shows new Toast
     */
    fun show(message: String) {
        toast?.cancel()

        toast = Toast.makeText(
            context,
            message,
            toastDuration
        ).let {
            it.show()
            it
        }
    }
}
