/*
 * Shows an alert dialog with a single text field filled from the interactor's starting text and
 * hint. OK passes the field's current text to onConfirm, and Cancel only closes the dialog.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedReport2

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import il.co.jaldaza.cemeterynavigation.R

/**
 * Edits one text; the interactor gives the starting text and hint and gets the text on OK only.
 */
class EditTextDialogFragment : DialogFragment() {

    interface Interactor {
        val initialText: String
        val hint: String
        fun onConfirm(text: String)
    }

    /**
     * Must be set through setInteractor before the dialog is created, because onCreateDialog reads
     * it at once.
     */
    private lateinit var interactor: Interactor

    fun setInteractor(interactor: Interactor) {
        this.interactor = interactor
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A new field is built each time the dialog is created, so it always starts from
        // initialText.
        val editText = EditText(requireContext()).apply {
            hint = interactor.hint
            setText(interactor.initialText)
        }
        return AlertDialog.Builder(requireContext())
            .setView(editText)
            .setPositiveButton(R.string.ok) { _, _ -> interactor.onConfirm(editText.text.toString()) }
            .setNegativeButton(R.string.cancel_noun, null)
            .create()
    }
}
