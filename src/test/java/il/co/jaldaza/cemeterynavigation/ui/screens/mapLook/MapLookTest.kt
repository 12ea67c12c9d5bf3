package il.co.jaldaza.cemeterynavigation.ui.screens.mapLook

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.routing.MainRouting
import il.co.jaldaza.cemeterynavigation.services.routing.MapChooseRouting
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import il.co.jaldaza.cemeterynavigation.ui.views.CenteredToolbar
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.time.Duration
import javax.imageio.ImageIO

/**
 * J12: the maps list of the active region; a chosen map opens in the map screen, whose map model is
 * built from the demo map data and attached to the GL view (no GL context here: nothing is drawn).
 * The demo map's markers are images on the web (markers.example, unreachable here): this test's
 * https handler serves a 1x1 PNG for that host and leaves every other host to the JVM's handler.
 */
@RunWith(RobolectricTestRunner::class)
class MapLookTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aChosenMapOpensWithItsModelLoaded() {
        // The main screen sets the active region, whose maps are listed.
        openRoutingWith(app, MainRouting(null))
        val main = startNext()
        openRoutingWith(main, MapChooseRouting())
        val choose = startNext()
        val row = choose.requireViewById<RecyclerView>(R.id.mapChoose_list).getChildAt(0)!!
        assertEquals("בתי עלמין חיפה (דמה)", texts(row).first())
        row.performClick()

        val look = startNext()
        val mapFetch = look.requireViewById<ViewFlipper>(R.id.navMap_mapFetch)
        assertEquals(1, mapFetch.displayedChild)
        assertTrue(texts(look.requireViewById<CenteredToolbar>(R.id.mapLook_toolbar)).any { it.isNotBlank() })
    }

    private fun startNext(): Activity {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val intent = shadowOf(app).nextStartedActivity
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        @BeforeClass @JvmStatic fun demo() {
            if (System.getProperty("markers.served") == null) {
                System.setProperty("markers.served", "true")
                val jvmHttps = URL("https://localhost/")
                val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), "png", it) }.toByteArray()
                URL.setURLStreamHandlerFactory { protocol ->
                    if (protocol != "https") null else object : URLStreamHandler() {
                        override fun openConnection(u: URL): URLConnection =
                            if (u.host != "markers.example") URL(jvmHttps, u.toString()).openConnection()
                            else object : URLConnection(u) {
                                override fun connect() = Unit
                                override fun getInputStream(): InputStream = ByteArrayInputStream(png)
                            }
                    }
                }
            }
            System.setProperty("demo", "true")
            System.setProperty("location", "Maklef")
        }

        @AfterClass @JvmStatic fun clear() {
            System.clearProperty("demo")
            System.clearProperty("location")
        }
    }
}
