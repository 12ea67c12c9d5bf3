/*
 * Builds, without showing, an error AlertDialog for a failed request. The message and whether
 * retry is offered come from exceptionViewingDataFor.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastUpdate

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.appContext
import il.co.jaldaza.cemeterynavigation.ui.exceptionViewingDataFor
import il.co.jaldaza.cemeterynavigation.ui.views.showDebugErrorDetails

fun createErrorDialog(context: Context, error: Throwable, retry: () -> Unit, cancel: () -> Unit = {}): AlertDialog =
    exceptionViewingDataFor(context.appContext(), error).run {
        return@run AlertDialog.Builder(context).apply {
            setTitle(R.string.error)
            setMessage(message)
            // The Retry button is added only when the error data allows it. Cancel is always
            // present and calls the cancel callback.
            if (allowRetry)
                setPositiveButton(R.string.retry) { _, _ -> retry() }
            setNegativeButton(R.string.cancel_noun) { _, _ -> cancel() }
        }.create().also { dialog ->
            dialog.setOnShowListener {
                // Long-pressing the positive button opens debug details for the error. This is set
                // in the show listener because the buttons are available only after show.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnLongClickListener {
                    context.showDebugErrorDetails(error)
                    true
                }
            }
        }
    }
