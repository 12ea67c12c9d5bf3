package il.co.jaldaza.cemeterynavigation

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import il.co.jaldaza.cemeterynavigation.services.routing.Routing
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.serializer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (see README): starts the app under Robolectric as Android would — the manifest's
 * Application, then its launcher activity, following every activity the app starts — and runs the main
 * looper for `-Dseconds` (default 8). With `-Drouting=<Routing class>` (and `-Drouting.json=<its JSON>`)
 * it then opens that routing through the app's own `openRoutingWith` (an `object` routing needs no JSON; one
 * without a serializer takes its constructor's arguments as a JSON array, e.g. `-Drouting.json='["Moshe"]'`). Each screen it shows is written to
 * target/screens/NN-<screen>.png and printed with its visible texts. `-Dtap=Accept,Next` taps, in turn, the
 * first shown and enabled view with that text, as a user would. Robolectric has no web engine: a WebView's
 * loaded page is reported started and finished to its client, as an empty page would be.
 * `-Ddemo=true` / `-Dlocation=Manual` switch on the debug demo data / location source first (TestApplication).
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Drouting=PrayersRouting]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val app = RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    private val shown = mutableSetOf<String>()
    private val taps = System.getProperty("tap", "").split(',').filter { it.isNotBlank() }.toMutableList()
    private val loadedPages = mutableSetOf<Pair<WebView, String>>()
    private val out = File("target/screens").apply { deleteRecursively(); mkdirs() }

    @Test
    fun start() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        launch(launcher)
        run(System.getProperty("seconds", "8").toLong())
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
            openRoutingWith(top() ?: app, routing)
            run(System.getProperty("seconds", "8").toLong())
        }
    }

    private fun launch(intent: Intent) {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        controllers += Robolectric.buildActivity(type, intent).setup()
    }

    private fun top(): Activity? = controllers.map { it.get() }.lastOrNull { !it.isFinishing && !it.isDestroyed }

    /** Runs the main looper for the given seconds, a step at a time, following started activities. */
    private fun run(seconds: Long) {
        repeat((seconds * 10).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            while (true) {
                val next = shadowOf(app).nextStartedActivity ?: break
                if (next.component?.packageName == app.packageName) launch(next)
                else println("== intent for another app: $next")
            }
            top()?.let { activity ->
                loadPages(activity.window.decorView)
                snapshot(activity)
                tap(activity)
            }
        }
    }

    private fun snapshot(activity: Activity) {
        val fragments = (activity as? FragmentActivity)?.supportFragmentManager?.let { visible(it.fragments) }.orEmpty()
        val name = (listOf(activity) + fragments).joinToString(" / ") { it.javaClass.simpleName }
        if (!shown.add(name)) return
        val views = listOf(activity.window.decorView) +
            fragments.filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }
        views.forEachIndexed { i, view ->
            if (view.width == 0 || view.height == 0) return@forEachIndexed
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File(out, "%02d-%s%s.png".format(shown.size, name.replace(" / ", "-"), if (i > 0) "-dialog" else ""))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("== screen ${shown.size}: $name")
        views.flatMap { texts(it) }.distinct().forEach { println("   | $it") }
    }

    private fun loadPages(view: View) {
        if (view is WebView) {
            val url = shadowOf(view).lastLoadedUrl ?: return
            if (!loadedPages.add(view to url)) return
            shadowOf(view).webViewClient.onPageStarted(view, url, null)
            shadowOf(view).webViewClient.onPageFinished(view, url)
        } else if (view is ViewGroup) {
            (0 until view.childCount).forEach { loadPages(view.getChildAt(it)) }
        }
    }

    private fun tap(activity: Activity) {
        val text = taps.firstOrNull() ?: return
        val view = find(activity.window.decorView) { it is TextView && it.isShown && it.isEnabled && it.text.toString().equals(text, true) } ?: return
        println("== tap $text")
        taps.removeAt(0)
        view.performClick()
    }

    private fun find(view: View, predicate: (View) -> Boolean): View? = when {
        predicate(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), predicate) }
        else -> null
    }

    private fun visible(fragments: List<Fragment>): List<Fragment> = fragments
        .filter { it.isAdded && !it.isHidden }
        .flatMap { listOf(it) + visible(it.childFragmentManager.fragments) }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
