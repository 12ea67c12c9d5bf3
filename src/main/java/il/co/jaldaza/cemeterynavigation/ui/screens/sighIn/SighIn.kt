/*
 * Runs a FirebaseUI sign-in flow inside a dialog fragment and keeps the signed-in account in the
 * "user" shared preferences. The first time the activity is created, the fragment either signs out
 * the current Firebase user or opens the provider picker. The result comes back through
 * onActivityResult, which builds a user from the Firebase account and asks the view model to
 * update. The view model's updateState drives the fetch view's loading and error display, and its
 * shouldCloseScreen flag closes the screen through the host activity's back handling. saveuser,
 * deleteUser and getuser all use the same four preference keys.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.sighIn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.firebase.ui.auth.AuthMethodPickerLayout
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.AuthUI.IdpConfig
import com.firebase.ui.auth.AuthUI.IdpConfig.EmailBuilder
import com.firebase.ui.auth.AuthUI.IdpConfig.FacebookBuilder
import com.firebase.ui.auth.AuthUI.IdpConfig.GoogleBuilder
import com.firebase.ui.auth.FirebaseAuthAnonymousUpgradeException
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.auth.FirebaseAuth
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.user
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.vm.signIn.SighInViewModel
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success
import kotlinx.android.synthetic.main.sigh_in_fragment.view.*

class SighIn : DialogFragment() {


    // Read by getuser; onActivityCreated replaces it with the activity's "user" preferences once
    // the activity is available.
    var sharedPref = activity?.getSharedPreferences("user",Context.MODE_PRIVATE)

    companion object {
        // Shared by every startActivityForResult call in this class, so onActivityResult tells its
        // results apart by this one value.
        const val RC_SIGN_IN = 123

    }

    private val vm by lazyViewModel { SighInViewModel() }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.sigh_in_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner so the callback stops when the view is destroyed; only a true
        // value closes the screen.
        vm.shouldCloseScreen.observe(viewLifecycleOwner) { shouldCloseScreen ->
            if (shouldCloseScreen)
                closefragment()
        }

        // Retrying from the error state runs the same user update that sign-in and sign-out
        // trigger.
        requireView().signIn_fetchView.setOnErrorButtonClick { vm.updateUser() }
        // The Success branch takes no action, so the fetch view keeps whatever it last showed.
        vm.updateState.observe(viewLifecycleOwner) { fetch ->
            when (fetch) {
                is Loading -> requireView().signIn_fetchView.showLoading()
                is Failure -> requireView().signIn_fetchView.showError(fetch.error)
                is Success -> {

                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.getSharedPreferences("user",Context.MODE_PRIVATE)?.let { prefs ->
            sharedPref = prefs
            // A non-null saved state means the fragment is being recreated, so no new sign-in or
            // sign-out starts; for example, a rotation does not open the picker a second time.
            if (savedInstanceState != null) return@let
            // If an account is already signed in, opening this screen signs it out instead of
            // showing the picker.
            if (FirebaseAuth.getInstance().currentUser != null) {
                signOut()
            } else {

                createSignInIntent()

            }
        }


    }




    fun createSignInIntent() {

        val providers = arrayListOf(
                EmailBuilder().build(),
                GoogleBuilder().build(),
                FacebookBuilder().build()

        )

        // Maps the three providers to buttons in the custom picker layout; each id must exist in
        // that layout.
        val customLayout = AuthMethodPickerLayout
                .Builder(R.layout.my_custom_auth_ui)
                .setGoogleButtonId(R.id.google)
                .setFacebookButtonId(R.id.facebook)
                .setEmailButtonId(R.id.email)
                .build()
        try {
            // Create and launch sign-in intent


            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()

                            .setAvailableProviders(providers)
                            .setIsSmartLockEnabled(false)
                            .setLogo(R.drawable.ic_gravez) // Set logo drawable
                            .setTheme(R.style.AppTheme) // Set theme
                            .setAuthMethodPickerLayout(customLayout)
                            .build(),
                    RC_SIGN_IN)

        } catch (e: FirebaseAuthAnonymousUpgradeException) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            // response is null when no result intent came back, and the log below then prints
            // "null".
            val response = IdpResponse.fromResultIntent(data)
            if (resultCode == Activity.RESULT_OK) {
                // Successfully signed in
                val currentUser = FirebaseAuth.getInstance().currentUser
                // A missing photo URL becomes the text "null", because toString on a null value
                // returns that string. The other fields stay null.
                user(uid = currentUser?.uid, email = currentUser?.email, image = currentUser?.photoUrl.toString(), name = currentUser?.displayName)

                vm.updateUser()
            } else {
                // On failure or cancellation, only the error code is logged and no state changes.
                Log.e("signin_debug","${response?.error?.errorCode}")
                // Sign in failed. If response is null the user canceled the
                // sign-in flow using the back button. Otherwise check
                // response.getError().getErrorCode() and handle the error.
            }
        }
    }

    // Asynchronous: vm.updateUser runs only once sign-out finishes, because addOnCompleteListener
    // fires on both success and failure.
    fun signOut() {
        AuthUI.getInstance()
                .signOut(requireContext())
                .addOnCompleteListener {

                    vm.updateUser()
                }
    }

    // Writes the four fields under the keys that getuser reads; a null user writes nothing.
    fun saveuser(user: user?) {

        if (user != null) {
            activity?.getSharedPreferences("user",Context.MODE_PRIVATE)?.let { prefs ->
                with(prefs.edit()) {

                    putString("username", user.name)
                    putString("email", user.email)
                    putString("image", user.image)
                    putString("uid", user.uid)


                    if (this != null) {
                        apply()
                    }

                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so the read-back here reflects the puts above.
                    getuser()

                }
            }
        }


    }

    fun deleteUser() {
        activity?.getSharedPreferences("user",Context.MODE_PRIVATE)?.let { prefs ->

            with(prefs.edit()) {

                // putString with null removes the key, so afterwards getuser falls back to its ""
                // default for each field.
                putString("username", null)
                putString("email", null)
                putString("image", null)
                putString("uid", null)
                apply()

            }
            getuser()
        }

    }


    // Each field is read from sharedPref with "" as the default for a missing key; if sharedPref
    // is null, the fields become null. For example, after deleteUser all four fields are "".
    fun getuser(): user {
        val user = user("", "", "", "")


            user.name = sharedPref?.getString("username", "")
            user.image = sharedPref?.getString("image", "")
            user.email = sharedPref?.getString("email", "")
            user.uid = sharedPref?.getString("uid", "")



        Log.e("signin_debug", user.toString())


        return user


    }

    // Deletes the Firebase account through AuthUI; the completion listener takes no action.
    private fun delete() {
        AuthUI.getInstance()
                .delete(requireContext())
                .addOnCompleteListener {

                }
    }

    // Builds a picker with an empty provider list and a different logo, using the same request
    // code, so onActivityResult handles its result like the main flow.
    private fun themeAndLogo() {
        val providers = emptyList<IdpConfig>()

        val signInIntent = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .setLogo(R.drawable.logo)      // Set logo drawable
                .setTheme(R.style.AppTheme)      // Set theme
                .build()
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    // Like themeAndLogo, but attaches terms-of-service and privacy-policy addresses to the picker
    // instead of a logo and theme.
    private fun privacyAndTerms() {
        val providers = emptyList<IdpConfig>()

        val signInIntent = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .setTosAndPrivacyPolicyUrls(
                        "https://example.com/terms.html",
                        "https://example.com/privacy.html")
                .build()
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

// Leaves the screen through the host activity's back handling; activity!! throws if the fragment
// is detached.
private fun closefragment(){
    activity!!.onBackPressed()
}
}
