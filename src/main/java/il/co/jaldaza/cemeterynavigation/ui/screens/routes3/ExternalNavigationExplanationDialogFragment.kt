package il.co.jaldaza.cemeterynavigation.ui.screens.routes3

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.nnContext

class ExternalNavigationExplanationDialogFragment : DialogFragment() {
	lateinit var onNavigationClick: ()->Unit

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// The callback is held only in a field, so after the fragment is recreated from saved
		// state it may be unassigned, and then tapping the button only closes the dialog.
		return AlertDialog.Builder(nnContext)
			.setTitle(R.string.title_dialog_navigate_to_gate)
			.setMessage(R.string.message_dialog_navigate_to_gate)
			.setPositiveButton(R.string.label_dialog_navigate_to_gate) {_, _ -> if (::onNavigationClick.isInitialized) onNavigationClick()}
			.create()
	}
}
