package il.co.jaldaza.cemeterynavigation.ui.activities.single

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import il.co.jaldaza.cemeterynavigation.data.OpeningMessage
import il.co.jaldaza.cemeterynavigation.ui.toHtmlSpanned

private val patternForIdentifyingHtml = Regex("<.+>")

fun createOpeningDialog(
        context: Context,
        req: OpeningMessage,
        onClick: (OpeningMessage.Action) -> Unit
): AlertDialog {
    // A null listener still shows the button, and tapping it only dismisses the dialog without
    // calling onClick.
    fun getClickListener(button: OpeningMessage.Button) = when (button.action) {
        null -> null
        else -> DialogInterface.OnClickListener { _, _ -> onClick(button.action) }
    }

    return AlertDialog.Builder(context).apply {
        req.title?.let { setTitle(it) }
        req.message?.let {
            // Any text with a tag-like span such as "a <b>x</b>" is rendered as HTML; plain text
            // is passed through so characters like "<" stay literal.
            setMessage(if (patternForIdentifyingHtml.containsMatchIn(it)) toHtmlSpanned(it) else it)
        }
        req.positiveButton?.let { setPositiveButton(it.label, getClickListener(it)) }
        req.negativeButton?.let { setNegativeButton(it.label, getClickListener(it)) }
        req.neutralButton?.let { setNeutralButton(it.label, getClickListener(it)) }
        // The dialog can only close through one of its buttons.
        setCancelable(false)
    }.create()
}
