/*
 * Shows a web page in a fragment with its own toolbar, and sets up any WebView so that its page
 * loads drive a FetchView and a Retryable state. The fragment's arguments (a URL with a title or
 * title resource, or a setup lambda) are read in setupViews. setupViews either hands the views to
 * the lambda or calls setupWebView and loads the URL. setupWebView installs a WebViewClient and a
 * WebChromeClient. The WebViewClient sends share links, service links and, by default, every other
 * link out to other activities, and moves the state through Loading, Success and Failure. The
 * WebChromeClient reports console errors and answers JavaScript dialogs with native ones.
 */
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
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebViewClient
import android.widget.EditText
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Retryable
import il.co.jaldaza.kmp.reactive.typedValue
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success

/**
 * General purpose web view screen with its own toolbar
 */
class WebViewFragment : BaseFragment(R.layout.fragment_webview), BackStackHolder {
    /**
     * Argument properties are set only through the create factories in the companion object; url
     * is read only when no setup lambda was given.
     */
    private var url by argumentProperty<String>()
    private var title by argumentProperty<String?>()
    /**
     * Used only when title is null, as a string resource resolved against the context.
     */
    private var titleStringId by argumentProperty<Int?>()
    /**
     * Holds the caller's setup lambda, stored as Serializable; setupViews casts it back to the
     * same four-argument function type.
     */
    private var setup by argumentProperty<Serializable?>()

    override fun setupViews() {
        // A plain title wins over the resource id; when both are null the toolbar has no title.
        webview_toolbar.title = title ?: titleStringId?.let { nnContext.getString(it) }
        webview_toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
        // With a setup lambda, setupWebView is not called and url is not loaded here, so the
        // lambda must configure and load the WebView itself.
        if (setup != null) {
            @Suppress("UNCHECKED_CAST")
            (setup as (WebViewFragment, WebView, FetchView, Toolbar) -> Unit).invoke(this, webview_webView, webview_fetch, webview_toolbar)
        } else {
            // The returned Retryable is not kept; retrying still works through the FetchView error
            // button wired inside setupWebView.
            setupWebView(nnContext, webview_webView, webview_fetch)
            webview_webView.loadUrl(url)
        }
    }

    /**
     * Returns true after stepping back one page in the WebView history, and false when the WebView
     * has no earlier page.
     */
    override fun onBackPressed(): Boolean = if (webview_webView.canGoBack()) {
        webview_webView.goBack()
        true
    } else {
        false
    }

    companion object {
        /**
         * With the default null title and no titleStringId, the toolbar shows no title.
         */
        fun create(url: String, title: String? = null) = WebViewFragment().apply {
            this.url = url
            this.title = title
        }

        fun create(url: String, titleStringId: Int) = WebViewFragment().apply {
            this.url = url
            this.titleStringId = titleStringId
        }

        /**
         * The lambda is cast to Serializable so it fits the argument property that setupViews
         * reads.
         */
        fun create(setup: (WebViewFragment, WebView, FetchView, Toolbar) -> Unit) = WebViewFragment().apply {
            this.setup = setup as Serializable
        }
    }
}

/**
 * Initializes the web view and adds [openInBrowser] and [disableCaching] configurations
 */
fun setupWebView(context: Context, webView: WebView, fetchView: FetchView?, openInBrowser: Boolean = true, disableCaching: Boolean = true): Retryable<Unit> {
    // Starts in Loading; the WebViewClient below updates state on each page event, and retry()
    // reloads the current page.
    val retryable = object : Retryable<Unit> {
        override val state: Mutable<Fetch<Unit>> = MutableLiveData(Loading())

        override fun retry() = webView.reload()
    }
    // JavaScript and DOM storage are always on; the cache is skipped only when disableCaching is
    // true, which is the default.
    webView.settings.javaScriptEnabled = true
    if (disableCaching) {
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
    }
    webView.settings.domStorageEnabled = true
    // The error button does the same reload as retryable.retry().
    fetchView?.setOnErrorButtonClick {
        webView.reload()
    }
    webView.webViewClient = object : WebViewClient() {

        // Set by onError and cleared at each page start, so that an onPageFinished arriving after
        // a failed load does not replace the error UI with content.
        private var hasError = false

        /**
         * Intercepts web view navigation if there is a link to share the deceased
         * else it either opens the external browser or not
         * depending on the parameter [openInBrowser]
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Interception for deceased sharing
            request.url?.toString()?.let {
                // Only URLs with one of these two share prefixes are turned into a share chooser,
                // and the WebView does not navigate.
                if (it.startsWith("http://staging.example/deceased/social/share") || it.startsWith("https://app.example/deceased/social/share")) {

                    val index = request.url.toString().indexOf('=')
                    val link = request.url.toString().substring(index + 1)
                    val sendIntent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_TEXT, link)
                        type = "text/plain"
                    }
                    // A null chooser title leaves the chooser with its default heading.
                    val shareIntent = Intent.createChooser(sendIntent, null)
                    context.startActivity(shareIntent)
                    return true
                }
            }
            // Interception for services links
            request.url?.toString().let {
                // URLs under this host always open in an external activity, whatever openInBrowser
                // is.
                if (it!!.startsWith("https://services.app.example")) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, request.url))
                    return true
                }
            }
            // Any other link leaves the app when openInBrowser is true; returning false lets the
            // WebView load it in place.
            return if (openInBrowser) {
                context.startActivity(Intent(Intent.ACTION_VIEW, request.url))
                true
            } else {
                false
            }
        }

        /**
         * Calls [onError] below
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) =
                onError(description, errorCode)

        /**
         * Shows loading UI
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // Cleared before showing loading, so a reload after an error can end in showContent.
            hasError = false
            showLoading()
        }

        /**
         * Updates the UI according to [hasError] state
         */
        override fun onPageFinished(view: WebView?, url: String?) = if (!hasError) showContent() else {}

        /**
         * Sets [hasError] to true
         * Calls [showError]
         */
        private fun onError(description: CharSequence?, errorCode: Int) {
            // Set before showError, so the onPageFinished that follows leaves the error UI in
            // place.
            hasError = true

            showError(description, errorCode)
        }

        /**
         * Shows error UI
         */
        private fun showError(description: CharSequence?, errorCode: Int) {
            // With a description, the message appends it and the code. For example, description
            // "net::ERR_FAILED" with code -2 gives the base error text followed by "
            // (net::ERR_FAILED) -2".
            fetchView?.showMessage(context.getString(R.string.error),
                    if (description.isNullOrEmpty()) context.getString(R.string.message_webview_error)
                    else context.getString(R.string.message_webview_error) + "  ($description) $errorCode", true)
            // The Failure names the WebView's current URL and the description, for observers of
            // the returned state.
            retryable.state.typedValue = Failure(Exception("error on WebView with url ${webView.url}. description: $description"))
        }

        /**
         * Shows loading UI
         */
        private fun showLoading() {
            fetchView?.showLoading()
            // Keeps the returned state in step with the FetchView.
            retryable.state.typedValue = Loading()
        }

        /**
         * Shows content UI
         */
        private fun showContent() {
            fetchView?.showContent()
            // Reached only from onPageFinished when no error was recorded since the last page
            // start.
            retryable.state.typedValue = Success(Unit)
        }
    }

    webView.webChromeClient = object : WebChromeClient() {

        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {

            if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                val cleanedUrlForReport = webView.url
                        ?.takeWhile { !"?#".contains(it) } // Remove query and fragment from the URL
                val message = consoleMessage.message()

                // Only ERROR-level console messages are reported; the parent implementation still
                // runs for all messages.
                inject(Reports).event("and_webview_error", "url" to cleanedUrlForReport.toString(), "message" to message)
            }
            // Calls the parent implementation
            return super.onConsoleMessage(consoleMessage)
        }

        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            // Returning true tells the WebView the app shows the alert; the page's alert call
            // waits until result is confirmed or cancelled.
            val editText = EditText(context)
            val dialog = AlertDialog.Builder(context)
                    .setTitle(view?.title)
                    .setView(editText)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok) { dialog, which ->
                        if (result != null) {
                            result.confirm()
                        }
                    }
                    .setNegativeButton(android.R.string.cancel) { dialog, which ->
                        if (result != null) {
                            result.cancel()
                        }
                    }
            // Dismissing with back or a tap outside cancels the result, so the page is not left
            // waiting.
            dialog.setOnCancelListener { result?.cancel() }
            dialog.show()
            return true
        }

        override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            // Unlike the alert, this dialog has no title. In the page, confirm() returns true for
            // OK and false for Cancel or dismiss.
            val editText = EditText(context)
            val dialog = AlertDialog.Builder(context)
                    .setView(editText)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok) { dialog, which ->
                        if (result != null) {
                            result.confirm()
                        }
                    }
                    .setNegativeButton(android.R.string.cancel) { dialog, which ->
                        if (result != null) {
                            result.cancel()
                        }
                    }
            dialog.setOnCancelListener { result?.cancel() }
            dialog.show()
            return true
        }

        override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult?
        ): Boolean {
            // OK confirms with the typed text, which the page's prompt() returns; Cancel or
            // dismiss cancels, and prompt() then returns null.
            val editText = EditText(context)
            val dialog = AlertDialog.Builder(context)
                    .setTitle(view?.title)
                    .setView(editText)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok) { dialog, which ->
                        if (result != null) {
                            // Passes the text typed in editText back to the page.
                            result.confirm(editText.text.toString())
                        }
                    }
                    .setNegativeButton(android.R.string.cancel) { dialog, which ->
                        if (result != null) {
                            result.cancel()
                        }
                    }
            // The default value is placed in editText.
            editText.setText(defaultValue)
            // Same as for alert and confirm: a dismissed prompt cancels its result.
            dialog.setOnCancelListener { result?.cancel() }
            dialog.show()
            return true
        }
    }

    // Disabling long press
    webView.setOnLongClickListener { true }
    // The long-click listener consumes the press and long clicks are disabled, so no selection or
    // context menu appears. Haptic feedback is also turned off.
    webView.isLongClickable = false
    webView.isHapticFeedbackEnabled = false

    // Callers that keep this can observe page load state and trigger reloads.
    return retryable
}
