package il.co.jaldaza.cemeterynavigation.ui.screens

import androidx.appcompat.widget.Toolbar
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.BaseFragment
import il.co.jaldaza.cemeterynavigation.ui.argumentProperty
import il.co.jaldaza.cemeterynavigation.ui.nnContext
import il.co.jaldaza.cemeterynavigation.ui.activities.BackStackHolder
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import android.webkit.WebView
import kotlinx.android.synthetic.main.fragment_webview.*
import java.io.Serializable

/**
 * General purpose web view screen with its own toolbar
 */
class WebViewFragment : BaseFragment(R.layout.fragment_webview), BackStackHolder {
    private var url by argumentProperty<String>(required = false)
    private var title by argumentProperty<String?>(required = true)
    private var titleStringId by argumentProperty<Int?>(required = true)
    private var setup by argumentProperty<Serializable?>(required = true)

    override fun setupViews() {
        // An explicit title wins over the string resource; with neither, the toolbar title is
        // null.
        webview_toolbar.title = title ?: titleStringId?.let { nnContext.getString(it) }
        webview_toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
        // A setup callback replaces the default setup and URL load, so it owns configuring the web
        // view, fetch view and toolbar.
        if (setup != null) {
            @Suppress("UNCHECKED_CAST")
            (setup as (WebViewFragment, WebView, FetchView, Toolbar) -> Unit).invoke(this, webview_webView, webview_fetch, webview_toolbar)
        } else {
            setupWebView(nnContext, webview_webView, webview_fetch)
            webview_webView.loadUrl(url)
        }
    }

    /**
     * Back first walks the web view's own history; false lets the holder pop the fragment.
     */
    override fun onBackPressed(): Boolean = if (webview_webView.canGoBack()) {
        webview_webView.goBack()
        true
    } else {
        false
    }

    companion object {
        fun create(url: String, title: String? = null) = WebViewFragment().apply {
            this.url = url
            this.title = title
        }

        fun create(url: String, titleStringId: Int) = WebViewFragment().apply {
            this.url = url
            this.titleStringId = titleStringId
        }

        fun create(setup: (WebViewFragment, WebView, FetchView, Toolbar) -> Unit) = WebViewFragment().apply {
            // The cast works because Kotlin lambdas compile to Serializable classes, which lets
            // the setup survive in the fragment arguments; anything it captures must be
            // serializable too.
            this.setup = setup as Serializable
        }
    }
}
