/*
 * Shows a form for reporting on a deceased person, driven by a DeceasedReportVM that is built from
 * the routing parameter's deceasedId. Setup binds five text fields to the view model's properties
 * for validation. It also observes the view model's sending state, showing one dialog for each
 * state. The send button validates every field first, and it only calls vm.send when validation
 * passes. Success closes the screen once the dialog is dismissed, and failure offers a retry that
 * sends again.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.deceasedReport

import android.app.AlertDialog
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar

import com.google.android.material.textfield.TextInputEditText

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedReportRouting
import il.co.jaldaza.cemeterynavigation.ui.ParamFragment
import il.co.jaldaza.cemeterynavigation.ui.appContext
import il.co.jaldaza.cemeterynavigation.ui.exceptionViewingDataFor
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.nnContext
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport.DeceasedReportVM
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success

class DeceasedReportFragment : ParamFragment<DeceasedReportRouting>(
    DeceasedReportRouting.serializer(), R.layout.component_deceased_report
) {
    /**
     * Created lazily, so param is read only on first access, after the fragment's arguments are
     * available.
     */
    private val vm: DeceasedReportVM by lazyViewModel {
        DeceasedReportVM(param.deceasedId)
    }

    override fun setupViews() {
        // Each bind pairs a view-model property with its input field, and checkAll later validates
        // all five of them together.
        val binder = TextValidationBinder(nnContext, this).apply {
            bind(vm.name, requireView().findViewById<TextInputEditText>(R.id.deceasedReport_name))
            bind(vm.phone, requireView().findViewById<TextInputEditText>(R.id.deceasedReport_phone))
            bind(vm.email, requireView().findViewById<TextInputEditText>(R.id.deceasedReport_email))
            bind(vm.relation, requireView().findViewById<TextInputEditText>(R.id.deceasedReport_relation))
            bind(vm.content, requireView().findViewById<TextInputEditText>(R.id.deceasedReport_content))
        }

        val sendDialogReplayingScope = DialogReplayingScope()
        vm.sending.observe(viewLifecycleOwner) { entity ->
            val scope = sendDialogReplayingScope
            // Releases the dialog stored for the previous state before a dialog is built for the
            // new one, so only one sending dialog is tracked at a time.
            scope.replayingScopeRelease()
            // A null state builds no dialog, and null is then stored in the scope.
            val dialog = entity?.let {
                val builder = AlertDialog.Builder(nnContext)
                when (it) {
                    is Success -> {
                        builder.apply {
                            setMessage(getString(R.string.message_deceased_report_success))
                            setPositiveButton(R.string.close_verb, null)
                            // Any dismissal closes the fragment, whether by the close button or
                            // otherwise.
                            setOnDismissListener { close() }
                        }
                    }
                    is Failure -> {
                        builder.apply {
                            setTitle(R.string.error)
                            setMessage(exceptionViewingDataFor(nnContext.appContext(), it.error).message)
                            // Retry calls send again, and the new state returns through this same
                            // observer.
                            setPositiveButton(R.string.retry) { _, _ ->
                                vm.send()
                            }
                            setNegativeButton(R.string.cancel_noun, null)
                        }
                    }
                    is Loading -> {
                        builder.apply {
                            setView(R.layout.dialog_sending)
                            // The user cannot dismiss the sending dialog; it stays until the next
                            // state releases it.
                            setCancelable(false)
                        }
                    }
                }
                builder.show()
            }
            // The stored dialog is the one the next emission releases.
            scope.replayingScopeStore(dialog)
        }

        requireView().findViewById<Toolbar>(R.id.deceasedReport_toolbar)
            .setNavigationOnClickListener { close() }
        requireView().findViewById<AppCompatImageView>(R.id.deceasedReport_sendButton)
            .setOnClickListener {
                // A true result from checkAll shows the validation toast, and only false sends.
                if (!binder.checkAll()) vm.send()
                else Toast.makeText(
                    nnContext, R.string.message_validation_on_send, Toast.LENGTH_SHORT
                ).show()
            }
    }
}
