package il.co.jaldaza.cemeterynavigation.ui.screens.placeDetails

import android.app.AlertDialog
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.ui.ParamFragment
import il.co.jaldaza.cemeterynavigation.ui.activities.BackPressHandler
import il.co.jaldaza.cemeterynavigation.ui.nnContext
import il.co.jaldaza.cemeterynavigation.ui.screens.setupWebView
import il.co.jaldaza.cemeterynavigation.ui.views.CenteredToolbar
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.ui.views.FixedWebView
import kotlinx.serialization.Serializable

/**
 * The memorial page of a deceased, a web page shown inside the app. Param keeps the page url, the
 * deceased it belongs to and whether it was opened from a share link.
 */
class MemorialPageFragment : ParamFragment<MemorialPageFragment.Param>(Param.serializer(), R.layout.fragment_webview), BackPressHandler {

    @Serializable
    data class Param(val url: String, val id: DeceasedId, val share: Boolean)

    override fun setupViews() {
        val toolbar = requireView().findViewById<CenteredToolbar>(R.id.webview_toolbar)
        val webView = requireView().findViewById<FixedWebView>(R.id.webview_webView)
        toolbar.setTitle(R.string.memorial_page_lable)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Links stay inside the page, which is where the memorial content is browsed and edited.
        setupWebView(nnContext, webView, requireView().findViewById<FetchView>(R.id.webview_fetch), openInBrowser = false)
        webView.loadUrl(param.url)
    }

    /**
     * Back walks the page's own history first; leaving the page itself is confirmed first.
     */
    override fun onBackPressed() {
        val webView = requireView().findViewById<FixedWebView>(R.id.webview_webView)
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            AlertDialog.Builder(nnContext)
                .setMessage(R.string.exit_Memorial_page)
                .setPositiveButton(R.string.exit) { _, _ -> close() }
                .setNegativeButton(R.string.lable_return, null)
                .show()
        }
    }

    companion object {
        fun create(url: String, id: DeceasedId, share: Boolean = false) =
            MemorialPageFragment().apply { setParam(Param(url, id, share)) }
    }
}
