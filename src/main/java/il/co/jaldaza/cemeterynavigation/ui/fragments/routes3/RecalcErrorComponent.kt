/*
 * Shows a failed route recalculation. The header text is chosen by the error type, and a retry
 * button calls back. For errors other than NoNewRouteException, a details link opens the error
 * message in a dialog, and a long press opens the debug details when those are allowed.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.appContext
import il.co.jaldaza.cemeterynavigation.ui.exceptionViewingDataFor
import il.co.jaldaza.cemeterynavigation.ui.isVisible
import il.co.jaldaza.cemeterynavigation.ui.isVisibleOrGone
import il.co.jaldaza.cemeterynavigation.ui.views.ALLOW_DEBUG_ERROR_DETAILS
import il.co.jaldaza.cemeterynavigation.ui.views.showDebugErrorDetails
import il.co.jaldaza.navigation.machine.NoNewRouteException

class RecalcErrorComponent(
    private val componentView: View
) {
    private val retryView = componentView.findViewById<Button>(R.id.navScreen_recalcerror_retry)
    private val detailsView = componentView.findViewById<TextView>(R.id.navScreen_recalcerror_details)
    private val textView = componentView.findViewById<AppCompatTextView>(R.id.navScreen_recalcerror_text)
    private val context = componentView.context

    fun show(
        error: Throwable,
        retry: () -> Unit
    ) {
        // A NoNewRouteException gets the no-route header and no details link. Any other Throwable
        // gets the generic error header and the details link.
        val isNoRouter = error is NoNewRouteException
        textView.setText(if (isNoRouter) R.string.x_header_interaction_recalc_no_route else R.string.x_header_interaction_recalc_error)

        retryView.setOnClickListener { retry() }
        detailsView.isVisibleOrGone = !isNoRouter
        if (detailsView.isVisible) {
            detailsView.setOnClickListener {
                // The dialog text comes from exceptionViewingDataFor, called with the application
                // context, and not from the raw exception.
                AlertDialog.Builder(context)
                    .setMessage(exceptionViewingDataFor(context.appContext(), error).message)
                    .setPositiveButton(R.string.ok, null)
                    .show()
            }
            if (ALLOW_DEBUG_ERROR_DETAILS) {
                // Returning true marks the long press as handled.
                detailsView.setOnLongClickListener {
                    context.showDebugErrorDetails(error)
                    true
                }
            }
        }
    }
}
