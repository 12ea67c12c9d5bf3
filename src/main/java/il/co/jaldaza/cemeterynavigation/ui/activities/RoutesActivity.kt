/*
 * Shows a RoutesFragment through the wrapper base activity and hands it a RoutesUI.MainInput kept
 * as a separate intent extra. The input is assigned when the fragment attaches and reloaded into
 * the existing fragment when a new intent arrives.
 */
package il.co.jaldaza.cemeterynavigation.ui.activities

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import il.co.jaldaza.cemeterynavigation.ui.screens.routes3.RoutesFragment
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesUI

class RoutesActivity : BaseFragmentWrapperActivity() {

    private fun getInputFromIntent(): RoutesUI.MainInput {
        return intent.getSerializableExtra(EXTRA_NAME) as RoutesUI.MainInput? ?: throw RuntimeException("Intent is missing '${EXTRA_NAME}' extra.")
    }

    private fun getRoutesFragment() = getWrappedFragment() as RoutesFragment?

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent first, since getInputFromIntent reads the activity's intent;
        // without it the old input would be reloaded.
        setIntent(intent)
        val routesFragment = getRoutesFragment()
        routesFragment!!.reloadInput(getInputFromIntent())
    }

    override fun onAttachFragment(fragment: Fragment) {
        if (fragment is RoutesFragment) {
            // Also runs for a restored fragment, which takes its input from the current intent.
            fragment.input = getInputFromIntent()
        } else {
            super.onAttachFragment(fragment)
        }
    }

    companion object {
        private val EXTRA_NAME = "EXTRA_NAME"

        fun newIntent(context: Context, input: RoutesUI.MainInput): Intent {
            val fragment = RoutesFragment()
            val intent = newIntent(RoutesActivity::class.java, context, fragment)
            intent.putExtra(EXTRA_NAME, input)
            return intent
        }
    }
}
