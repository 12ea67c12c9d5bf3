/*
 * Screen for creating a broadcast event: it shows the form, adds a submit action to the toolbar
 * and reacts to the view model's submit state. Loading shows a non-cancelable progress dialog, and
 * Failure shows an error dialog that may offer a retry. Success with an event id opens that
 * event's screen and closes this one. Each new state dismisses the dialog left by the previous
 * one, so at most one dialog stays open.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastCreate

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.MenuItem
import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventId
import il.co.jaldaza.cemeterynavigation.ui.BaseFragment
import il.co.jaldaza.cemeterynavigation.ui.appContext
import il.co.jaldaza.cemeterynavigation.ui.exceptionViewingDataFor
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.openFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent.BroadcastEventFragment
import il.co.jaldaza.cemeterynavigation.ui.views.CenteredToolbar
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.ui.views.showDebugErrorDetails
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastCreateEvent.BroadcastCreateEventVM
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success

class BroadcastCreateEventFragment : BaseFragment(R.layout.broadcast_fragment_create_event) {
    companion object {
        fun create() = BroadcastCreateEventFragment()
    }

    private val vm by lazyViewModel { BroadcastCreateEventVM() }

    override fun setupViews() {
        val viewLifecycleOwner = viewLifecycleOwner

        // Switches the fetch view straight to its content state, so the form shows without waiting
        // on any load.
        requireView().findViewById<FetchView>(R.id.bc_createEvent_fetch).showContent()
        requireView().findViewById<CenteredToolbar>(R.id.bc_createEvent_toolbar)
            .setNavigationOnClickListener { close() }

        val toolbar = requireView().findViewById<CenteredToolbar>(R.id.bc_createEvent_toolbar)

        toolbar
            .menu
            .add(getString(R.string.broadcast_create_submit_text))
            .apply {
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                // Returning true marks the click as handled; the outcome of the submit arrives
                // later through submitState, not from this call.
                setOnMenuItemClickListener { vm.submit(); true }
            }

        // Progress or error dialog currently shown for the submit state
        var dialog: DialogInterface? = null

        vm.submitState.observe(viewLifecycleOwner) { state ->
            dialog?.dismiss()
            dialog = null

            when {
                state is Loading ->
                    dialog =
                        AlertDialog.Builder(requireContext())
                            .setView(R.layout.dialog_sending)
                            .setCancelable(false)
                            .create()
                            .apply {
                                // The label is set once the dialog is shown, because the custom
                                // layout's views are only in place after show.
                                this.setOnShowListener {
                                    this.findViewById<TextView>(R.id.progressBarText)
                                        .setText(R.string.creating_dots)
                                    }
                                }
                            .apply { show() }
                state is Failure -> {
                    dialog =
                        requireContext().let { ctx ->
                            createErrorDialog(ctx, state.error, vm::retrySubmit).apply { show() }
                        }
                }
                // A Success whose result is null does nothing beyond the dismissal above, and the
                // screen stays open.
                state is Success -> state.result?.let { event ->
                    openEventFragment(event)
                    close()
                }
            }
        }

        bindForm(viewLifecycleOwner, vm.form)
    }

    private fun openEventFragment(eventId: EventId) {
        openFragment(BroadcastEventFragment.create(eventId))
    }
}

/**
 * Builds the dialog without showing it, and the caller decides when to show it.
 */
private fun createErrorDialog(
    context: Context,
    error: Throwable,
    retry: () -> Unit,
    cancel: () -> Unit = {},
): AlertDialog {
    val data = exceptionViewingDataFor(context.appContext(), error)

    return AlertDialog.Builder(context)
        .setTitle(R.string.error)
        .setMessage(data.message)
        .also {
            // The retry button is added only when the error data allows a retry, e.g. allowRetry
            // false leaves just the cancel button.
            if (data.allowRetry) {
                it.setPositiveButton(R.string.retry) { _, _ -> retry() }
            }
        }
        .setNegativeButton(R.string.cancel_noun) { _, _ -> cancel() }
        .create()
        .apply {
            // Attached in the show listener because the dialog's buttons are only available after
            // it is shown.
            setOnShowListener {
                // Long press on the positive button shows the error details
                this.getButton(AlertDialog.BUTTON_POSITIVE).setOnLongClickListener {
                    context.showDebugErrorDetails(error); true
                }
            }
        }
}
