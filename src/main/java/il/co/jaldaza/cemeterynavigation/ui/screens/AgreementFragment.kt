/*
 * Shows the terms page in a web view and lets the user accept or decline it, passing each choice
 * to AgreementVM, which is built from the routing parameter's redirect. The view model answers
 * through two events: onDismiss closes the screen and onDecline ends the whole process. The web
 * view's fetch state gates both buttons, so a choice is only possible after the page has loaded.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens

import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.routing.AgreementRouting
import il.co.jaldaza.cemeterynavigation.services.routing.WebViewRoutingTarget
import il.co.jaldaza.cemeterynavigation.ui.ParamFragment
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.subscribe
import il.co.jaldaza.cemeterynavigation.ui.views.FixedWebView
import il.co.jaldaza.cemeterynavigation.ui.vm.agreement.AgreementVM
import il.co.jaldaza.mobile.utils.fetch.Success

class AgreementFragment : ParamFragment<AgreementRouting>(
    AgreementRouting.serializer(),
    R.layout.fragment_agreement
) {

    /**
     * Created lazily on first use, from the redirect in the parameter that ParamFragment reads
     * with AgreementRouting.serializer().
     */
    private val vm by lazyViewModel { AgreementVM(param.redirect) }

    override fun setupViews() {
        val webView =
            setupWebView(
                requireActivity(),
                requireView().findViewById(R.id.agreement_webView),
                requireView().findViewById(R.id.agreement_webViewFetch)
            )
        // The terms URL is loaded on the same view that setupWebView was given just above.
        requireView().findViewById<FixedWebView>(R.id.agreement_webView)
            .loadUrl(WebViewRoutingTarget.Terms.url)

        val buttons =
            arrayOf<TextView>(
                requireView().findViewById(R.id.agreement_buttonAccept),
                requireView().findViewById(R.id.agreement_buttonDecline)
            )
        // the buttons are only usable once the terms page has loaded
        webView.state.observe(viewLifecycleOwner) { fetch ->
            buttons.forEach { b -> b.isEnabled = fetch is Success }
        }

        requireView().findViewById<TextView>(R.id.agreement_buttonAccept).setOnClickListener { vm.confirm() }
        requireView().findViewById<TextView>(R.id.agreement_buttonDecline).setOnClickListener { vm.decline() }

        vm.onDismiss.subscribe(viewLifecycleOwner) { close() }
        // Declining exits the process with status 0 instead of only closing this screen.
        vm.onDecline.subscribe(viewLifecycleOwner) { System.exit(0) }
    }
}
