/*
 * Lets the user edit an existing broadcast event. create stores the event id as a string argument,
 * and the view model is built lazily from it. setupViews wires the toolbar's close and submit
 * actions and mirrors the load state into the FetchView, with a retry on error. During submit it
 * shows a blocking progress dialog or an error dialog, and it closes the screen on a non-null
 * success. The form fields are bound through bindForm on the create-event layout.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastUpdate

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.MenuItem
import android.widget.TextView

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventId
import il.co.jaldaza.cemeterynavigation.ui.BaseFragment
import il.co.jaldaza.cemeterynavigation.ui.argumentProperty
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.screens.broadcastCreate.bindForm
import il.co.jaldaza.cemeterynavigation.ui.views.CenteredToolbar
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastCreateEvent.BroadcastUpdateEventVM
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success
import il.co.jaldaza.mobile.utils.views.showItem

class BroadcastEditEventFragment : BaseFragment(R.layout.broadcast_fragment_create_event) {
    /**
     * This must be set through create before vm is first read, because the view model is built
     * from this id.
     */
    private var eventIdString by argumentProperty<String>()

    companion object {
        fun create(eventId: EventId) = BroadcastEditEventFragment().also {
            it.eventIdString = eventId.idString
        }
    }

    /**
     * The view model is built on first access, which happens inside setupViews, so by then the
     * argument is already set.
     */
    private val vm by lazyViewModel { BroadcastUpdateEventVM(EventId(eventIdString)) }

    override fun setupViews() {

        requireView().findViewById<CenteredToolbar>(R.id.bc_createEvent_toolbar).let {
            it.setNavigationOnClickListener { close() }
        }
        requireView().findViewById<CenteredToolbar>(R.id.bc_createEvent_toolbar).let {
            // The submit action is added to the menu in code; returning true marks the click as
            // handled.
            it.menu.add(getString(R.string.broadcast_update_submit_text)).also { item ->
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                item.setOnMenuItemClickListener {
                    vm.submit()
                    true
                }
            }
        }

        vm.loadState.observe(viewLifecycleOwner) {
            requireView().findViewById<FetchView>(R.id.bc_createEvent_fetch).showItem(it)
        }
        requireView().findViewById<FetchView>(R.id.bc_createEvent_fetch).setOnErrorButtonClick {
            vm.retryLoad()
        }

        // Holds the one dialog currently shown for the submit state. Each new state first
        // dismisses it, so a Loading progress dialog is replaced by the Failure error dialog.
        var submitDialog: DialogInterface? = null
        vm.submitState.observe(viewLifecycleOwner) { fetch ->
            submitDialog?.dismiss()
            submitDialog = null
            if (fetch is Loading) {
                submitDialog =
                    AlertDialog.Builder(requireContext()).apply {
                        setView(R.layout.dialog_sending)
                        // The user cannot dismiss the progress dialog while an update is being
                        // sent.
                        setCancelable(false)
                    }.create().also { dialog ->
                        dialog.setOnShowListener {
                            // The text is set in the show listener because the dialog's custom
                            // view is only installed once it is shown.
                            dialog.findViewById<TextView>(R.id.progressBarText)
                                .setText(R.string.updating_dots)
                        }
                        dialog.show()
                    }
            } else if (fetch is Failure) {
                submitDialog =
                    createErrorDialog(
                        requireContext(),
                        fetch.error,
                        retry = { vm.retrySubmit() }
                    ).also { it.show() }
            } else if (fetch is Success && fetch.result != null) {
                close()
            }
        }

        bindForm(viewLifecycleOwner, vm.form)
    }
}
