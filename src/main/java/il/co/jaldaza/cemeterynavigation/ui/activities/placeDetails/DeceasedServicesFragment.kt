/*
 * Bottom sheet that shows one web page for a deceased. create() stores the URL through the
 * argumentProperty delegate. onCreateView inflates the sheet's layout, and onViewCreated first
 * configures the web view together with its FetchView and then loads the URL.
 */
package il.co.jaldaza.cemeterynavigation.ui.activities.placeDetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.argumentProperty
import il.co.jaldaza.cemeterynavigation.ui.screens.setupWebView
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.ui.views.FixedWebView

class DeceasedServicesFragment : BottomSheetDialogFragment () {
    /**
     * It must be set before onViewCreated reads it, and create() sets it right after construction.
     */
    private var url: String by argumentProperty()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_deceased_services_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The web view is configured before loadUrl runs, so the setup applies to this load.
        // this.view is non-null here because onCreateView returned the view.
        setupWebView(requireContext(), this.view!!.findViewById<FixedWebView>(R.id.deceasedServices_webView), this.view!!.findViewById<FetchView>(R.id.deceasedServices_fetch))
        this.view!!.findViewById<FixedWebView>(R.id.deceasedServices_webView).loadUrl(url)
    }

    companion object {
        /**
         * Use this factory rather than the bare constructor so the url is set.
         */
        fun create (url: String): DeceasedServicesFragment {
            return DeceasedServicesFragment().apply {
                this.url = url
            }
        }
    }
}
