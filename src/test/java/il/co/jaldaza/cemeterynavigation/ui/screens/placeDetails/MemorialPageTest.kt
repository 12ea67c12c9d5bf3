package il.co.jaldaza.cemeterynavigation.ui.screens.placeDetails

import android.view.View
import android.webkit.WebView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedDetailsRouting
import il.co.jaldaza.cemeterynavigation.ui.idle
import il.co.jaldaza.cemeterynavigation.ui.openScreen
import il.co.jaldaza.cemeterynavigation.ui.startNext
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MemorialPageTest {
    companion object {
        @BeforeClass @JvmStatic fun demo() { System.setProperty("demo", "true") }
        @AfterClass @JvmStatic fun clear() { System.clearProperty("demo") }
    }

    @Test
    fun theDetailsButtonOpensTheDeceasedsMemorialPage() {
        val details = openScreen(DeceasedDetailsRouting(DeceasedId("3")))
        idle()
        details.requireViewById<View>(R.id.placeDetails_MemorialPage).performClick()
        idle()
        val page = startNext()!!
        idle(500)
        assertTrue(page.supportFragmentManager.fragments.any { it is MemorialPageFragment })
        assertEquals("https://memorial.example/deceased/social/3?source=gravez_app",
            shadowOf(page.requireViewById<WebView>(R.id.webview_webView)).lastLoadedUrl)
    }
}
