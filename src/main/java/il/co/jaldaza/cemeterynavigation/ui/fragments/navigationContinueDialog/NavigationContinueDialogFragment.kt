/*
 * Asks the user whether to continue navigating, with a message picked by the suggestion kind and
 * filled with the destination name. Both arguments are set through create. When the dialog shows,
 * a per-second countdown held in the view model updates the negative button's label and dismisses
 * the dialog on reaching zero. Accepting opens a routing that depends on the suggestion kind.
 * Refusing clears the stored user navigation status. A timeout dismisses without that clearing.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.navigationContinueDialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.navigation2.NavigationService
import il.co.jaldaza.cemeterynavigation.services.routing.routingNavigation
import il.co.jaldaza.cemeterynavigation.services.routing.routingRoutesContinueNavigation
import il.co.jaldaza.cemeterynavigation.services.statuses.userNavigationStatus.UserNavigationStatus
import il.co.jaldaza.cemeterynavigation.ui.argumentProperty
import il.co.jaldaza.cemeterynavigation.ui.formatMessage
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.openRouting
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.typedValue
import kotlinx.coroutines.delay

class NavigationContinueDialogFragment : DialogFragment() {

    //==================================================================================================================
    //
    // Members
    //
    //==================================================================================================================
    private val vm by lazyViewModel(NavigationContinueDialogViewModel::class.java)

    private var suggestion: ContinueSuggestion by argumentProperty()
    private var destinationName: String by argumentProperty()

    /**
     * Exposes the view model's counter so the show listener reads and decrements the same value
     * the observer watches.
     */
    internal val countDown: Mutable<Int>
        get() = vm.countDown

    //==================================================================================================================
    //
    // override Fragment methods
    //
    //==================================================================================================================

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment is not attached to an activity when the dialog is built.
        val dialog = AlertDialog.Builder(activity!!)
            .setTitle(R.string.navigation_continue_dialog_title)
            .setMessage(message)
            .setPositiveButton(R.string.yes) { _, _ -> acceptSuggestion() }
            .setNegativeButton(R.string.text_suggestion_refusal_slang) { _, _ -> denySuggestion() }
            .create()

        // Outside touches are ignored, so the dialog closes through a button or when the countdown
        // ends.
        dialog.setCanceledOnTouchOutside(false)

        dialog.setOnShowListener {
            val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            // Captures the button's label once, so each tick rebuilds the text from that base and
            // counts do not pile up.
            val updateNegativeButton: (Int) -> Unit = createUpdateCountDownButtonFunction(negativeButton)

            // Any nonzero value rewrites the label, for example the base text followed by " (15)".
            // Zero dismisses the dialog.
            countDown.observe(this as LifecycleOwner) {
                if (it != 0) updateNegativeButton(it)
                else dismiss()
            }

            // launchWhenStarted pauses the loop while the fragment is below STARTED, so the
            // countdown does not advance while the fragment is stopped.
            lifecycleScope.launchWhenStarted {
                // Each pass waits one second and then decrements, so a start of 15 reaches 0 after
                // about fifteen seconds. The loop stops at zero, and the observer then dismisses.
                while (countDown.typedValue > 0) {
                    delay(1000)
                    countDown.typedValue -= 1
                }
            }
        }

        return dialog
    }

    //==================================================================================================================
    //
    // Event Handlers
    //
    //==================================================================================================================
    private fun acceptSuggestion() {
        vm.continueNavigation()

        // Copies the delegated property into a local so the when branches can smart-cast it and
        // read query.
        val routing = when (val suggestion = suggestion) {
            is ContinueSuggestion.ContinueNewNavigation -> routingNavigation(suggestion.query)
            is ContinueSuggestion.ContinueActiveNavigation -> routingRoutesContinueNavigation(inject(NavigationService))
        }
        openRouting(routing)
    }

    private fun denySuggestion() {
        // Only an explicit refusal clears the status. Closing by countdown skips this.
        vm.dontContinueNavigation()
    }

    //==================================================================================================================
    //
    // Helpers
    //
    //==================================================================================================================
    private val message: String
        get() =
            when (suggestion) {
                is ContinueSuggestion.ContinueNewNavigation -> getString(R.string.message_continue_new_navigation_with_name).formatMessage(destinationName)
                is ContinueSuggestion.ContinueActiveNavigation -> getString(R.string.message_continue_active_navigation).formatMessage(destinationName)
            }

    //==================================================================================================================
    //
    // Inner classes
    //
    //==================================================================================================================
    class NavigationContinueDialogViewModel : BaseViewModel() {
        //==============================================================================================================
        //
        // Members
        //
        //==============================================================================================================
        private val statusRepo = inject(UserNavigationStatus)

        /**
         * Starting number of seconds shown on the negative button before the dialog
         * auto-dismisses.
         */
        val countDown = MutableLiveData(15)

        //==============================================================================================================
        //
        // Methods
        //
        //==============================================================================================================
        fun continueNavigation() {}

        fun dontContinueNavigation() {
            statusRepo.clearNavigationStatus()
        }
    }

    /**
     * Factory that sets both argument-backed properties. message and acceptSuggestion read them,
     * so the fragment should be built here rather than with the bare constructor.
     */
    companion object {
        //==============================================================================================================
        //
        // Companion
        //
        //==============================================================================================================
        fun create(suggestion: ContinueSuggestion, destinationName: String)
                = NavigationContinueDialogFragment().apply {
            this.suggestion = suggestion
            this.destinationName = destinationName
        }
    }
}
