/*
 * Base class for the main tab lists: it shares the list layout, gets MainViewModel from the
 * nearest MainFragment ancestor and exposes the view's lifecycle owner.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.main

import androidx.lifecycle.LifecycleOwner
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.BaseFragment
import il.co.jaldaza.cemeterynavigation.ui.findInFragmentHierarchy
import il.co.jaldaza.cemeterynavigation.ui.vm.main.MainViewModel

abstract class MainListFragment : BaseFragment(R.layout.activity_main_list) {
    /**
     * Resolved on every read and never cached.
     */
    protected val vm: MainViewModel
        get() = mainViewModelFromParent()

    private fun mainViewModelFromParent(): MainViewModel {
        // If no MainFragment ancestor is found, checkNotNull throws IllegalStateException with the
        // message below.
        val mainFragment = findInFragmentHierarchy { it is MainFragment } as MainFragment?
        checkNotNull(mainFragment) {
            "MainListFragment need have MainFragment as a parent in the parentFragment hierarchy."
        }
        return mainFragment.vm
    }

    /**
     * viewLifecycleOwner ends with the view, not the fragment; reading it while there is no view
     * throws.
     */
    protected val owner: LifecycleOwner get() = viewLifecycleOwner

}
