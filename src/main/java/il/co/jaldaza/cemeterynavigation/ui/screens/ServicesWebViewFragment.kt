/*
 * Shows one deceased person's services page in a web view. It wires the page's fetch states into
 * the fetch view and loads the portal URL with the device language. Each main load sets a flag, so
 * the next successful load clears back history. The toolbar shows the page title and has two menu
 * items that trigger loads.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens

import android.content.Context
import android.os.Build
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success
import il.co.jaldaza.mobile.utils.views.showItem
import java.util.Locale

fun ServicesWebViewFragment(deceasedId: DeceasedId): WebViewFragment {
    val guid = deceasedId.guid
    return WebViewFragment.create { fragment, webView, fetchView, toolbar ->

        val retryable = setupWebView(fragment.requireContext(), webView, null, false, false)
        retryable.state.observe(fragment.viewLifecycleOwner) {
            // Loading states are not passed to the fetch view; only the other states are shown.
            if (it !is Loading) fetchView.showItem(it)
        }
        fetchView.showContent()
        fetchView.setOnErrorButtonClick { webView.reload() }

        // Set by loadMain and reset by the first Success after it, so history is cleared once per
        // main load.
        var clear = false
        // Java Locale reports Hebrew under the legacy code "iw", which is sent as "he", so a
        // Hebrew device gets &sl=he.
        val loadMain = {
            clear = true
            val language = locale(webView.context).language
            webView.loadUrl("https://portal.memorial-app.example?guid=${guid}&sl=" +
                if (language == "iw") "he" else language
            )
        }
        val loadCart = { loadMain() }
        loadMain()

        retryable.state.observe(fragment.viewLifecycleOwner) {
            if (it is Success && clear) {
                clear = false
                webView.clearHistory()
            }
            // Keep only the leading run of letters and whitespace of the page title
            toolbar.title = webView.title?.takeWhile { (it.isLetter() || it.isWhitespace()) }?.trim()
        }
        toolbar.menu.add("תפריט")
        toolbar.menu.add("עגלה")
        toolbar.setOnMenuItemClickListener {
            // The items have no ids, so clicks are matched by title; any other item returns false
            // and stays unhandled.
            when (it.title) {
                "תפריט" -> loadMain()
                "עגלה" -> loadCart()
                else -> return@setOnMenuItemClickListener false
            }; true
        }
    }
}

/**
 * Uses the first entry of the locale list on API 24 and above, and the older single locale field
 * below that.
 */
private fun locale(context: Context): Locale =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) context.resources.configuration.locales[0]
    else @Suppress("DEPRECATION") context.resources.configuration.locale
