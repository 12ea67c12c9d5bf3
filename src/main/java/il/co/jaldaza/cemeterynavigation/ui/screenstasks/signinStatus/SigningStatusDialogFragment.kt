/*
 * Shows an alert dialog with the signed-in user's name from SigningStatusVM and one button that
 * either signs in or signs out. onCreateDialog builds the dialog from a layout and waits for the
 * show listener before touching its views, because views given to setView are inflated only when
 * the dialog is shown. setupView fills the name, then picks the button's label and handler from
 * the view model's current signing action type.
 */
package il.co.jaldaza.cemeterynavigation.ui.screenstasks.signinStatus

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleOwner
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.vmtasks.signingStatus.SigningStatusVM

class SigningStatusDialogFragment : DialogFragment() {

    private val vm by lazyViewModel { SigningStatusVM() }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireContext())
                .setView(R.layout.tasks_fragment_signing_status)
                .create()
        dialog.setOnShowListener {
            // The non-null assertion throws if the inflated layout has no view with the
            // signingStatus_root id.
            setupView(dialog.findViewById<View>(R.id.signingStatus_root)!!)
        }

        return dialog
    }

    private fun setupView(rootView: View) {
        // Values are read once with currentValue and not observed, so the name and button reflect
        // the state at show time and do not change while the dialog stays open.
        rootView.findViewById<TextView>(R.id.signingStatus_name)!!.text =
                vm.signedUserName.currentValue()
        rootView.findViewById<Button>(R.id.signingStatus_button)!!.setOnClickListener {
            when (vm.signingActionType.currentValue()) {
                SigningStatusVM.SigningActionType.SignIn ->
                    vm.signIn()

                SigningStatusVM.SigningActionType.SignOut ->
                    vm.signOut()
            }
        }
        // This branch sets both the button text and the click handler in effect when the dialog is
        // used; each handler calls the view model and then dismisses, so one press ends the
        // dialog.
        when (vm.signingActionType.currentValue()) {
            SigningStatusVM.SigningActionType.SignIn -> {
                rootView.findViewById<Button>(R.id.signingStatus_button)!!.setOnClickListener {
                    vm.signIn()
                    dismiss()
                }
                rootView.findViewById<Button>(R.id.signingStatus_button)!!.text =
                        getString(R.string.tasks_common_login)
            }
            SigningStatusVM.SigningActionType.SignOut -> {
                rootView.findViewById<Button>(R.id.signingStatus_button)!!.setOnClickListener {
                    vm.signOut()
                    dismiss()
                }
                rootView.findViewById<Button>(R.id.signingStatus_button)!!.text =
                        getString(R.string.tasks_common_logout)
            }
        }

    }

    override fun dismiss() {
        super.dismiss()
    }
}

fun setupAndBindSigningStatus(
        viewModel: SigningStatusVM,
        owner: LifecycleOwner,
        view: View,
		showStatus: (Unit) -> Unit)
{

    viewModel.signedUserName.observe(owner) { name: String? ->
        val toolbar = view as Toolbar
    }
}
