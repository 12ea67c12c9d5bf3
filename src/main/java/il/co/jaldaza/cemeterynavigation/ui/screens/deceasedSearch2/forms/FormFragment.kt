/*
 * Base class for the search form pages, which read a SearchUI model assigned from outside. It
 * exposes lifecycle hooks: a first-creation hook and a view-setup hook.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2.forms

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2.SearchUI

abstract class FormFragment : Fragment() {
    /**
     * Must be set before any subclass reads it, or access throws.
     */
    lateinit var vmMain: SearchUI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped when the fragment is recreated from saved state.
        if (savedInstanceState == null) onFirstCreate()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    protected open fun onFirstCreate() {}

    protected open fun initViews() {}

    open fun onFragmentDismiss() { }
}
