package il.co.jaldaza.cemeterynavigation.ui.screens.routes3

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.nnContext

class ParkingArrivalDialogFragment : DialogFragment() {
	lateinit var onYesClick: ()->Unit

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// The negative button passes a null listener, so "no" only dismisses the dialog;
		// after a recreation onYesClick may be unset, and then "yes" only dismisses it too.
		return AlertDialog.Builder(nnContext)
			.setTitle(R.string.title_dialog_arrival)
			.setMessage(R.string.message_dialog_arrival)
			.setPositiveButton(R.string.yes) { _, _ -> if (::onYesClick.isInitialized) onYesClick() }
			.setNegativeButton(R.string.no, null)
			.create()
	}
}
