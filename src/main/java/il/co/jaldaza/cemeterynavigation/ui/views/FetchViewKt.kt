/*
 * Shows an error's string form in a debug dialog. Its report button logs the error, wrapped in
 * ManuallyReportedException, through the injected Reports service, then opens a confirmation
 * dialog. Both close buttons pass a null listener, so they only dismiss their dialog.
 */
@file:JvmName("FetchViewKt")

package il.co.jaldaza.cemeterynavigation.ui.views

import android.app.AlertDialog
import android.content.Context
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.reports.Reports

val ALLOW_DEBUG_ERROR_DETAILS = true

fun Context.showDebugErrorDetails(error: Throwable) {
    AlertDialog.Builder(this)
        .setTitle("Error Details for Debug")
        .setMessage("$error")
        .setPositiveButton(R.string.close_verb, null)
        .setNeutralButton(R.string.report_verb) { _, _ ->
            inject(Reports).logError(ManuallyReportedException(error))
            AlertDialog.Builder(this)
                .setTitle("תודה")
                .setMessage("השגיאה תדווח עם הטעינה הבאה של האפליקציה.")
                .setPositiveButton(R.string.close_verb, null)
                .show()
        }
        .show()
}
