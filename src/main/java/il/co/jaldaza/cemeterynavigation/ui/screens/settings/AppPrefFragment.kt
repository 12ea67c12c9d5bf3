package il.co.jaldaza.cemeterynavigation.ui.screens.settings

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import android.view.LayoutInflater

/**
 * Shows an edit field prefilled with initial; onConfirm receives the text only when OK is pressed,
 * and Cancel just closes.
 */
internal fun showInputDialog(
    context: Context, initial: String, onConfirm: (String) -> Unit
) {
    LayoutInflater.from(context)
    val editText = EditText(context)
        .apply { setText(initial) }

    AlertDialog.Builder(context)
        .setView(editText)
        .setPositiveButton("OK") { _, _ -> onConfirm(editText.text.toString()) }
        .setNegativeButton("Cancel", null)
        .show().show()
}

// Splits on word starts: each character is classed as lower ('L') or not ('U'),
// and every run of U's followed by L's becomes one capitalized word.
internal fun String.camelCaseToRegularCase() =
    "U*L+".toRegex()
        .findAll(
            input = this.map{
                when {
                    it.isLowerCase() -> 'L'
                    else ->             'U'
                }
            }.joinToString("")
        ).joinToString(" "){
            // it.range is inclusive, hence last + 1 for substring's exclusive end.
            this.substring(it.range.first, it.range.last + 1).mapIndexed { index, c ->
                when (index) {
                    0 -> c.uppercaseChar()
                    else -> c.lowercaseChar()
                }
            }.joinToString("")
    }
