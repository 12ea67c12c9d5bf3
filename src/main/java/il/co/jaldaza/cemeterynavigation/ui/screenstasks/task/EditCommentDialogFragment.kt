/*
 * Shows a dialog for editing a comment: the text box starts from interactor.initialText, and
 * pressing OK passes the edited text to interactor.onConfirm while Cancel just closes it.
 */
package il.co.jaldaza.cemeterynavigation.ui.screenstasks.task

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import il.co.jaldaza.cemeterynavigation.R

class EditCommentDialogFragment: DialogFragment() {
    interface Interactor {
        val initialText: String
        fun onConfirm(text: String)
    }

    /**
     * The interactor must be assigned before the dialog is shown. It is not written to the saved
     * state, so a recreated fragment needs it set again.
     */
    lateinit var interactor: Interactor

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        lateinit var editText: EditText
        val dialog = AlertDialog.Builder(getContext())
            .setTitle(R.string.tasks_task_update_comment_title)
            .setView(R.layout.tasks_dialog_edit_comment)
            .setPositiveButton(R.string.ok) { dialog: DialogInterface, id: Int ->
                interactor.onConfirm(editText.text.toString())
            }
            .setNegativeButton(R.string.cancel_noun, null)
            .create()
        // Only a fresh dialog gets the initial text; after recreation the text box keeps the text
        // restored with its view state, so user edits are not overwritten.
        val isFirstCreation = savedInstanceState == null
        dialog.setOnShowListener {
            editText = dialog.findViewById(R.id.editComment_text)!!
            if (isFirstCreation) {
                editText.setText(interactor.initialText)
                editText.setSelection(editText.text.length)
            }
        }
        return dialog
    }
}
