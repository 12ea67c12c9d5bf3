/*
 * Shows a platform date picker dialog that takes its starting date from an Interactor and sends
 * the chosen date back to it, so interactor must be assigned before the dialog is created.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedReport2

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.kmp.time.LocalDate

class DateDialogFragment: DialogFragment() {
    lateinit var interactor: Interactor

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()

        return DatePickerDialog(context).apply {
            // OK passes the picker's current date to the interactor. Cancel has no listener, so it
            // only closes the dialog.
            setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok)) { _, _ ->
                interactor.onSet(datePicker.localDate)
            }
            setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel_noun), null as DialogInterface.OnClickListener?)
            // With no initial date, the picker keeps the dialog's default of today's date.
            interactor.initial()?.let { datePicker.localDate = it }
        }
    }
    interface Interactor {
        fun initial(): LocalDate?
        fun onSet(date: LocalDate)
    }
}
