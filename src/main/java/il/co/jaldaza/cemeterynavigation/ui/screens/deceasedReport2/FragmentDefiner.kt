/*
 * Keeps, for each tag, a function that wires up a child fragment, and runs it both when the tag is
 * defined and whenever a fragment with that tag attaches later. define returns a Shower that calls
 * the given show function with the manager and the tag. The host passes its child fragment attach
 * callbacks on to onAttachFragment.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedReport2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Shows child fragments under fixed tags and runs each tag's initialization on the fragment, also
 * on one the fragment manager restored, so listeners are wired again after recreation.
 */
class FragmentDefiner(private val fragmentManager: FragmentManager) {

    interface Shower {
        fun show()
    }

    private val initializations = mutableMapOf<String, (Fragment) -> Unit>()

    fun define(
        tag: String,
        showImplementationJvm: (FragmentManager, String) -> Unit,
        initialization: (Fragment) -> Unit,
    ): Shower {
        // Defining a tag again replaces its earlier initialization.
        initializations[tag] = initialization
        // A fragment restored under this tag attached before it was defined, so it is wired here.
        fragmentManager.findFragmentByTag(tag)?.let(initialization)
        return object : Shower {
            override fun show() = showImplementationJvm(fragmentManager, tag)
        }
    }

    /**
     * True when the fragment's tag was defined here, and its initialization has run.
     */
    fun onAttachFragment(fragment: Fragment): Boolean {
        // A fragment without a tag, or with a tag that was never defined, gives false and runs
        // nothing.
        val initialization = fragment.tag?.let { initializations[it] } ?: return false
        initialization(fragment)
        return true
    }
}
