/*
 * Fragment base that inflates its given layout and offers hooks in a fixed order.
 * onCreateExtension runs on every create, onFirstCreate runs only without saved state, and
 * setupViews runs once the view exists. The overrides are final, so subclasses customise only
 * through the hooks.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

abstract class BaseFragment(@LayoutRes private val layoutId: Int) : CloseFragment() {

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreateExtension(savedInstanceState)
        if (savedInstanceState == null) {
            onFirstCreate()
        }
    }

    final override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        layoutId,
        container,
        false
    )

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    protected open fun onFirstCreate() {}

    protected open fun setupViews() {}

    protected open fun onCreateExtension(savedInstanceState: Bundle?) {}
}
