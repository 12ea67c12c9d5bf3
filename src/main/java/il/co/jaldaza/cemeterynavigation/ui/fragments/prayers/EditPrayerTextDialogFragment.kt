/*
 * Shows a dialog for entering or editing a prayer text and reports the outcome through a Listener,
 * which the caller must set before the dialog is created. Text without a Hebrew letter is treated
 * as a draft. A draft dialog can't be cancelled by back or outside taps, its negative button reads
 * "close" and reports onClose rather than onCancel. The edit view is looked up only when the
 * dialog is shown, so editedText is usable from the button callbacks onward.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.prayers

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.AfterTextChangedWatcher
import il.co.jaldaza.cemeterynavigation.ui.argumentProperty
import il.co.jaldaza.cemeterynavigation.ui.nnContext

class EditPrayerTextDialogFragment : DialogFragment() {
    companion object {
        fun create(text: String): EditPrayerTextDialogFragment =
            EditPrayerTextDialogFragment().also {
                it.prayerText = text
            }
    }

    interface Listener {
        fun onConfirm(text: String)
        fun onCancel()
        fun onClose()
    }

    private var prayerText: String by argumentProperty()

    lateinit var listener: Listener

    private val editedText get() = editTextView.editableText.toString()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val text = prayerText
        val isDraft = !text.isGoodForPrayerText()
        val cancelable = !isDraft
        val title = when {
            isDraft -> R.string.title_put_prayer_name
            else -> R.string.title_edit_prayer_name
        }

        // Draft dialogs report onClose and edit dialogs report onCancel. This runs from the
        // negative button and also from the dismiss listener.
        fun onCancel() {
            if (isDraft) {
                listener.onClose()
            } else {
                listener.onCancel()
            }
        }

        val dialog = AlertDialog.Builder(nnContext)
            .setTitle(title)
            .setView(R.layout.dialog_prayer_name)
            .setPositiveButton(R.string.ok) { _, _ -> listener.onConfirm(editedText) }
            .setNegativeButton(if (isDraft) R.string.close_verb else R.string.cancel_noun) { _, _ -> onCancel() }
            .setOnDismissListener { onCancel() }
            .setCancelable(cancelable)
            .create()
        dialog.setCanceledOnTouchOutside(cancelable)

        // The positive button and the inflated layout views are only reachable once the dialog is
        // shown, so all view wiring waits for this callback.
        dialog.setOnShowListener {
            val okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)

            // OK is enabled only while the current text holds at least one Hebrew letter.
            fun CharSequence.updatePositiveButtonEnabled() {
                okButton.isEnabled = isGoodForPrayerText()
            }

            editTextView = dialog.findViewById(R.id.dialogPrayerName_name)
            editTextView.setText(text)
            // Sets the initial enabled state, because the watcher only reacts to later edits.
            editTextView.editableText.updatePositiveButtonEnabled()
            editTextView.addTextChangedListener(AfterTextChangedWatcher {
                it.updatePositiveButtonEnabled()
            })
        }

        dialog.show()

        return dialog
    }

    private lateinit var editTextView: EditText
}
