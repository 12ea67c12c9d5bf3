/*
 * Opens the main screen, then the map chooser, taps the first listed map, and waits until the map
 * screen's fetch flipper moves on, checking the map name in both the list row and the toolbar. A
 * class-level setup installs a process-wide https handler before any test runs. Because
 * URL.setURLStreamHandlerFactory may be called only once per JVM, a system property keeps it from
 * being installed twice when several classes run in one JVM.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.mapLook

import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.routing.MainRouting
import il.co.jaldaza.cemeterynavigation.services.routing.MapChooseRouting
import il.co.jaldaza.cemeterynavigation.ui.DemoData
import il.co.jaldaza.cemeterynavigation.ui.idle
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import il.co.jaldaza.cemeterynavigation.ui.openScreen
import il.co.jaldaza.cemeterynavigation.ui.startNext
import il.co.jaldaza.cemeterynavigation.ui.views.CenteredToolbar
import il.co.jaldaza.cemeterynavigation.ui.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import javax.imageio.ImageIO

/**
 * The maps list of the active region; a chosen map opens in the map screen, whose map model is
 * built from the demo map data and attached to the GL view (no GL context here: nothing is drawn).
 * The demo map's markers are images on the web (markers.example, unreachable here): this test's
 * https handler serves a 1x1 PNG for that host and leaves every other host to the JVM's handler.
 */
@RunWith(RobolectricTestRunner::class)
class MapLookTest {
    @Test
    fun aChosenMapOpensWithItsModelLoaded() {
        // The main screen sets the active region, whose maps are listed.
        val main = openScreen(MainRouting(null))
        idle()
        openRoutingWith(main, MapChooseRouting())
        val choose = startNext()!!
        idle()
        val row = choose.requireViewById<RecyclerView>(R.id.mapChoose_list).getChildAt(0)!!
        assertEquals("בתי עלמין חיפה (דמה)", row.requireViewById<TextView>(R.id.poiCategoryListitem_text).text.toString())
        row.performClick()

        // The map data is parsed and its marker images fetched off the main thread.
        val look = startNext()!!
        val mapFetch = look.requireViewById<ViewFlipper>(R.id.navMap_mapFetch)
        // waitFor polls the condition so the off-main-thread work can finish, and the flipper must
        // reach child index 1.
        assertTrue(waitFor { mapFetch.displayedChild == 1 })
        val toolbar = look.requireViewById<CenteredToolbar>(R.id.mapLook_toolbar)
        // The title is a TextView child of the CenteredToolbar, so all direct TextView children
        // are read and the map name must be among them.
        val title = (0 until toolbar.childCount).map(toolbar::getChildAt).filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(title.toString(), "בתי עלמין חיפה (דמה)" in title)
    }

    companion object {
        @JvmField @ClassRule val demo = DemoData("Maklef")

        /** The demo markers' host is outside: it is served a 1x1 PNG. */
        @BeforeClass @JvmStatic fun serveMarkers() {
            if (System.getProperty("markers.served") == null) {
                System.setProperty("markers.served", "true")
                // The JVM's own https handler is captured through this URL before the factory is
                // installed. URLs built later with it as context reuse that handler instead of
                // going back through the factory.
                val jvmHttps = URL("https://localhost/")
                // The PNG is encoded once, as a single 1x1 ARGB pixel that is left all zero and so
                // transparent, and served to every marker request.
                val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), "png", it) }.toByteArray()
                URL.setURLStreamHandlerFactory { protocol ->
                    if (protocol != "https") null else object : URLStreamHandler() {
                        override fun openConnection(u: URL): URLConnection =
                            if (u.host != "markers.example") URL(jvmHttps, u.toString()).openConnection()
                            else object : URLConnection(u) {
                                // connect does nothing and only getInputStream is served, so no
                                // headers such as content type or length are set.
                                override fun connect() = Unit
                                override fun getInputStream(): InputStream = ByteArrayInputStream(png)
                            }
                    }
                }
            }
        }
    }
}
