package il.co.jaldaza.cemeterynavigation

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.fragment.app.FragmentActivity
import il.co.jaldaza.cemeterynavigation.services.routing.Routing
import il.co.jaldaza.cemeterynavigation.ui.AppDriver
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import il.co.jaldaza.cemeterynavigation.ui.texts
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.serializer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): starts the app under Robolectric as Android would — the manifest's
 * Application, then its launcher activity, following every activity the app starts — and runs the main
 * looper for `-Dseconds` (default 8). With `-Drouting=<Routing class>` (and `-Drouting.json=<its JSON>`)
 * it then opens that routing through the app's own `openRoutingWith` (an `object` routing needs no JSON; one
 * without a serializer takes its constructor's arguments as a JSON array, e.g. `-Drouting.json='["Moshe"]'`). Each screen it shows is written to
 * target/screens/NN-<screen>.png and printed with its visible texts (again after each tap). `-Dtap=Accept,Next` taps,
 * in turn, the first shown and enabled view with that text or icon description, as a user would. Robolectric has no web engine: a WebView's
 * loaded page is reported started and finished to its client, as an empty page would be.
 * `-Ddemo=true` / `-Dlocation=Manual` switch on the debug demo data / location source first (TestApplication).
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Drouting=PrayersRouting]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val driver = AppDriver()
    private val shown = mutableSetOf<String>()
    private var screens = 0
    private val taps = System.getProperty("tap", "").split(',').filter { it.isNotBlank() }.toMutableList()
    private val out = File("target/screens").apply { deleteRecursively(); mkdirs() }

    @Test
    fun start() {
        driver.launch()
        run()
        val routingName = System.getProperty("routing")
        if (!routingName.isNullOrBlank()) {
            val type = Class.forName(Routing::class.java.`package`!!.name + "." + routingName)
            val json = System.getProperty("routing.json", "{}")
            val routing = when {
                type.declaredFields.any { it.name == "INSTANCE" } -> type.getField("INSTANCE").get(null)
                // A routing with no serializer: its constructor's arguments as a JSON array, each decoded by its type
                json.startsWith("[") -> Json.parseToJsonElement(json).jsonArray.let { args ->
                    val constructor = type.constructors.first { it.parameterCount == args.size }
                    constructor.newInstance(*args.mapIndexed { i, arg -> Json.decodeFromJsonElement(serializer(constructor.genericParameterTypes[i]), arg) }.toTypedArray())
                }
                else -> Json.decodeFromString(serializer(type), json)
            } as Routing
            println("== opening $routing")
            openRoutingWith(driver.topOrNull() ?: driver.app, routing)
            run()
        }
    }

    /** Runs the app for `-Dseconds`, writing each new screen and tapping the next `-Dtap` text once it shows. */
    private fun run() = driver.run(System.getProperty("seconds", "8").toLong() * 1000) {
        driver.topOrNull()?.let { activity ->
            snapshot(activity)
            val text = taps.firstOrNull() ?: return@let
            val view = driver.shown(text) ?: return@let
            println("== tap $text")
            taps.removeAt(0)
            view.performClick()
            shown.clear() // each screen is written again after a tap
        }
    }

    private fun snapshot(activity: Activity) {
        val fragments = if (activity is FragmentActivity) driver.fragments() else emptyList()
        val name = (listOf(activity) + fragments).joinToString(" / ") { it.javaClass.simpleName }
        if (!shown.add(name)) return
        screens++
        val views = driver.roots()
        views.forEachIndexed { i, view ->
            if (view.width == 0 || view.height == 0) return@forEachIndexed
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File(out, "%02d-%s%s.png".format(screens, name.replace(" / ", "-"), if (i > 0) "-dialog" else ""))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("== screen $screens: $name")
        views.flatMap { texts(it) }.distinct().forEach { println("   | $it") }
    }
}
