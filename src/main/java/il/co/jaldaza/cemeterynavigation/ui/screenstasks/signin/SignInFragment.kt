/*
 * Shows a sign-in form whose button and error text follow the signing message observed from the
 * view model. Edits to either field notify the view model, and the connect button submits both
 * field texts. When the message reaches Finish, the fragment closes and, if it was created with a
 * routing target, opens that target. The target travels in the fragment arguments, so
 * `closeRedirecting` reads it back at the moment of closing.
 */
package il.co.jaldaza.cemeterynavigation.ui.screenstasks.signin

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.routing.Routing
import il.co.jaldaza.cemeterynavigation.ui.CloseFragment
import il.co.jaldaza.cemeterynavigation.ui.appContext
import il.co.jaldaza.cemeterynavigation.ui.exceptionViewingDataFor
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.openRouting
import il.co.jaldaza.cemeterynavigation.ui.setTextOrGone
import il.co.jaldaza.cemeterynavigation.ui.views.showDebugErrorDetails
import il.co.jaldaza.cemeterynavigation.ui.vmtasks.signin.SignInVM

class SignInFragment : CloseFragment() {
    private val vm by lazyViewModel { SignInVM() }

    companion object {
        /**
         * The redirect is stored under the "redirect" key that `closeRedirecting` reads; passing
         * null stores null, so closing then opens nothing.
         */
        fun create(redirect: Routing?): SignInFragment {
            return SignInFragment().apply {
                arguments = bundleOf("redirect" to redirect)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.tasks_fragment_signin, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every message rewrites the error text, its long-click handler and the button together,
        // so the three never show different states.
        vm.signingMessage.observe(viewLifecycleOwner) { status ->
            requireView().findViewById<TextView>(R.id.signin_wrongText).setTextOrGone(
                when (status) {
                    // Wrong gives a fixed string, and Failure gives a message built from its
                    // error; every other state, including null, passes null to `setTextOrGone`.
                    SignInVM.SigningMessage.Wrong -> getString(R.string.tasks_login_wrong_credential_message)
                    is SignInVM.SigningMessage.Failure ->
                        exceptionViewingDataFor(requireContext().appContext(), status.error).message
                    else -> null
                }
            )
            // The listener is replaced on each message, and cleared for anything but Failure, so a
            // long press never shows details of an earlier error.
            requireView().findViewById<TextView>(R.id.signin_wrongText).setOnLongClickListener(
                if (status is SignInVM.SigningMessage.Failure)
                    View.OnLongClickListener {
                        requireContext().showDebugErrorDetails(status.error)
                        true
                    }
                else null
            )

            when (status) {
                SignInVM.SigningMessage.Signing -> {
                    requireView().findViewById<Button>(R.id.signin_connectButton).apply {
                        text = getString(R.string.tasks_login_logging_text)
                        isEnabled = false
                    }
                }
                // A null message, Wrong and Failure all re-enable the button with the login label,
                // so the user can submit again.
                null,
                SignInVM.SigningMessage.Wrong,
                is SignInVM.SigningMessage.Failure -> {
                    requireView().findViewById<Button>(R.id.signin_connectButton).apply {
                        text = getString(R.string.tasks_common_login)
                        isEnabled = true
                    }
                }
                // Finish blanks and disables the button before closing, so it cannot be pressed a
                // second time while the fragment closes.
                SignInVM.SigningMessage.Finish -> {
                    requireView().findViewById<Button>(R.id.signin_connectButton).apply {
                        text = ""
                        isEnabled = false
                    }
                    closeRedirecting()
                }
            }
        }
        requireView().findViewById<EditText>(R.id.signin_username).addTextChangedListener(
            object : TextWatcher {
                // This fires after each edit, so the view model hears of every keystroke in the
                // username field.
                override fun afterTextChanged(s: Editable?) = vm.notifyTyping()
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            }
        )
        requireView().findViewById<EditText>(R.id.signin_password).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) = vm.notifyTyping()
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            }
        )
        requireView().findViewById<Button>(R.id.signin_connectButton).setOnClickListener { callSignIn() }
        requireView().findViewById<ImageView>(R.id.signin_close).setOnClickListener { close() }
    }

    /**
     * `close` runs before the routing opens. The redirect is read from the arguments after
     * `close()` returns.
     */
    internal fun closeRedirecting() {
        close()
        // If the arguments are missing or hold no redirect, the cast gives null and no routing is
        // opened.
        val redirect = arguments?.getSerializable("redirect") as Routing?
        redirect?.let { openRouting(it) }
    }

    private fun callSignIn() {
        // A null field text becomes an empty string, so `signIn` always gets two non-null strings,
        // even when the user typed nothing.
        vm.signIn(
            requireView().findViewById<EditText>(R.id.signin_username).text?.toString() ?: "",
            requireView().findViewById<EditText>(R.id.signin_password).text?.toString() ?: ""
        )
    }
}
