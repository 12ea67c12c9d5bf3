package il.co.jaldaza.cemeterynavigation.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Drives the app as StartApp does: launches activities, runs the main looper, follows the app's started
 * activities, reports loaded WebView pages to their client (no web engine), taps views by text.
 */
internal class AppDriver {
    val app = RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    private val loadedPages = mutableSetOf<Pair<WebView, String>>()

    /** Starts the activity; one the manifest marks singleTask gets the intent in its running instance, as on Android. */
    fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!) {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val running = controllers.lastOrNull { type.isInstance(it.get()) && !it.get().isFinishing && !it.get().isDestroyed }
            ?.takeIf { app.packageManager.getActivityInfo(intent.component!!, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK }
        if (running != null) {
            controllers -= running
            controllers += running.newIntent(intent)
        } else {
            controllers += Robolectric.buildActivity(type, intent).setup()
        }
    }

    fun top(): Activity = controllers.map { it.get() }.last { !it.isFinishing && !it.isDestroyed }

    fun run(millis: Long = 2000) {
        repeat((millis / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            while (true) launch(shadowOf(app).nextStartedActivity ?: break)
            controllers.map { it.get() }.lastOrNull { !it.isFinishing && !it.isDestroyed }
                ?.let { loadPages(it.window.decorView) }
        }
    }

    /** The shown fragments of the top activity, nested ones included. */
    fun fragments(): List<Fragment> = visible((top() as FragmentActivity).supportFragmentManager.fragments)

    private fun visible(fragments: List<Fragment>): List<Fragment> = fragments
        .filter { it.isAdded && !it.isHidden }
        .flatMap { listOf(it) + visible(it.childFragmentManager.fragments) }

    private fun roots(): List<View> = listOf(top().window.decorView) +
        fragments().filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }

    fun texts(): List<String> = roots().flatMap { texts(it) }

    fun tap(text: String) {
        val view = roots().firstNotNullOfOrNull { find(it) { v -> v is TextView && v.isShown && v.isEnabled && v.text.toString() == text } }
            ?: throw AssertionError("no '$text' in ${texts()}")
        view.performClick()
        run()
    }

    fun find(view: View, predicate: (View) -> Boolean): View? = when {
        predicate(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), predicate) }
        else -> null
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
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
}
