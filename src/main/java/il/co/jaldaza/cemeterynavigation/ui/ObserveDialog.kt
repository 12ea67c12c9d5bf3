/*
 * Shows a non-cancelable dialog for each non-null request posted on an Intercom.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.app.Dialog
import androidx.lifecycle.LifecycleOwner
import il.co.jaldaza.cemeterynavigation.ui.patterns.Intercom

fun <T, R> Intercom<T, R>.observeDialog(owner: LifecycleOwner, createDialog : (Intercom.Request<T, R>) -> Dialog) {
	request.observe(owner){request ->
		if (request != null) createDialog(request).run {
			setCancelable(false)
			// An explicit cancel() call still runs this, which fails the request.
			setOnCancelListener {
				request.fail(DialogCancelledException())
			}
			show()
		}
	}
}
