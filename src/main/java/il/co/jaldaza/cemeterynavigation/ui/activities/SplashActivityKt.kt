/*
 * Builds a non-cancelable AlertDialog from an OpeningMessage, setting the title, message and each
 * of up to three buttons only when present, and hands a clicked button's action to the caller's
 * callback.
 */
@file:JvmName("SplashActivityKt")

package il.co.jaldaza.cemeterynavigation.ui.activities

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import il.co.jaldaza.cemeterynavigation.data.OpeningMessage
import il.co.jaldaza.cemeterynavigation.ui.toHtmlSpanned

/**
 * Matches a '<' and a later '>' on the same line with text between, e.g. "a <b>x</b>" is rendered
 * as HTML while "a < b" stays plain.
 */
private val patternForIdentifyingHtml = Regex("<.+>")

internal fun Context.createOpeningDialog(
    req: OpeningMessage,
    onClick: (OpeningMessage.Action) -> Unit
): AlertDialog {
    // A button without an action gets a null listener, so clicking it dismisses the dialog without
    // calling onClick.
    fun OpeningMessage.Button.getClickListener(): DialogInterface.OnClickListener? {
        return if (this.action == null) {
            null
        } else {
            DialogInterface.OnClickListener { _, _ ->
                onClick(this.action)
            }
        }
    }

    return AlertDialog.Builder(this).apply {
        req.title?.let { setTitle(it) }
        req.message?.let { setMessage(if (it.contains(patternForIdentifyingHtml)) it.toHtmlSpanned() else it) }
        req.positiveButton?.let { setPositiveButton(it.label, it.getClickListener()) }
        req.negativeButton?.let { setNegativeButton(it.label, it.getClickListener()) }
        req.neutralButton?.let { setNeutralButton(it.label, it.getClickListener()) }
        // Back presses and outside touches cannot dismiss it; only its buttons close it.
        setCancelable(false)
    }.create()
}
