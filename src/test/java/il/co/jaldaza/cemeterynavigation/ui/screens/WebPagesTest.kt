/*
 * Drives the web-view screens under Robolectric. Each test queues a screen with openRoutingWith or
 * openFragment, and started() builds the activity from the intent the application last started, so
 * its views and loaded URL can be read. The checks cover three things: the toolbar title and URL
 * of each fixed web page, the query a deceased's services portal is opened with, and how the
 * page's chrome client answers a JavaScript prompt through an alert dialog.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens

import android.content.DialogInterface
import android.os.Looper
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.services.routing.WebViewRouting
import il.co.jaldaza.cemeterynavigation.services.routing.WebViewRoutingTarget
import il.co.jaldaza.cemeterynavigation.ui.DemoData
import il.co.jaldaza.cemeterynavigation.ui.activities.SimpleFWA
import il.co.jaldaza.cemeterynavigation.ui.openFragment
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Takes the next started intent off the application's shadow, so each call consumes the intent
     * of one earlier openRoutingWith or openFragment. Idling the main looper after setup lets
     * posted work, such as the page load, run before the assertions.
     */
    private fun started(): SimpleFWA =
        Robolectric.buildActivity(SimpleFWA::class.java, shadowOf(app).nextStartedActivity).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun aboutPrivacyTermsAndServicesOpenWithTheirTitles() {
        val titles = mapOf(
            WebViewRoutingTarget.About to "About",
            WebViewRoutingTarget.Privacy to "Privacy",
            WebViewRoutingTarget.Terms to "Terms",
            WebViewRoutingTarget.Services to "Services",
        )
        // Each pass starts a new activity. The title is matched case-insensitively as a substring
        // of all toolbar TextView texts joined with commas, so extra text shown beside it does not
        // fail the check.
        titles.forEach { (target, title) ->
            openRoutingWith(app, WebViewRouting(target))
            val activity = started()
            val toolbar = activity.findViewById<Toolbar>(R.id.webview_toolbar)!!
            // CenteredToolbar shows its title in a TextView of its own
            val shownTitle = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
                .filterIsInstance<TextView>().joinToString { it.text }
            assertTrue("$target: $shownTitle", shownTitle.contains(title, ignoreCase = true))
            // The loaded URL must equal the target's own url exactly.
            assertEquals(target.url, shadowOf(activity.findViewById<WebView>(R.id.webview_webView)!!).lastLoadedUrl)
        }
    }

    @Test
    fun servicesPortalOfADeceasedLoadsItsGuid() {
        openFragment(ServicesWebViewFragment(DeceasedId("g-1")))
        val activity = started()
        val url = shadowOf(activity.findViewById<WebView>(R.id.webview_webView)!!).lastLoadedUrl
        // Only the prefix ending in sl= is checked, so whatever value follows sl= does not affect
        // the result.
        assertTrue(url, url.startsWith("https://portal.memorial-app.example?guid=g-1&sl="))
    }

    @Test
    fun aPagePromptOffersItsDefaultValueAndOkAnswersTheText() {
        openRoutingWith(app, WebViewRouting(WebViewRoutingTarget.About))
        val webView = started().findViewById<WebView>(R.id.webview_webView)!!
        var answered: JsResult? = null
        // The result's callback records the JsResult it is completed with, so assertSame proves
        // that the dialog completed this very result.
        val result = JsPromptResult { answered = it }
        shadowOf(webView).webChromeClient.onJsPrompt(webView, WebViewRoutingTarget.About.url, "Your name?", "Moshe", result)
        // The positive button accepts the prompt without editing it, so the answer must be the
        // default value handed to onJsPrompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(result, answered)
        assertEquals("Moshe", result.stringResult)
    }

    companion object {
        @JvmField @ClassRule val demo = DemoData()
    }
}
