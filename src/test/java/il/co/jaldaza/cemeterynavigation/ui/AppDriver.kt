/*
 * Simulates a user moving through the app under Robolectric. launch builds activity controllers
 * and keeps them in start order, or hands the intent to a running singleTask instance. run moves
 * the main looper on in 100 ms steps. After each step it turns the app's queued starts into new
 * controllers, passes the results of finished for-result activities back to the activities that
 * asked, and reports newly loaded WebView pages. The top activity is the last controller's
 * activity that is neither finishing nor destroyed, and fragments, roots, texts, shown and tap all
 * read their views from it and its shown dialog fragments.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.app.Activity
import android.content.ComponentName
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
 * activities (an implicit intent that an activity of the app's manifest answers included), hands a finished
 * activity's result back to the activity that started it for a result, reports loaded WebView pages to their
 * client (no web engine), taps views by text.
 */
internal class AppDriver {
    /**
     * The current test's Robolectric application; tests read its queue of started activities and
     * pass it to openRoutingWith.
     */
    val app = RuntimeEnvironment.getApplication()
    /**
     * Controllers in start order. The last live one is the top, and a singleTask relaunch moves
     * its controller to the end.
     */
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    /** Each activity started for a result, with the activity that asked for it and the intent it started. */
    private val forResult = mutableMapOf<Activity, Pair<Activity, Intent>>()
    /**
     * WebView and URL pairs already reported, so loadPages reports a page once although it walks
     * the tree after every step; a new URL in the same WebView is reported again.
     */
    private val loadedPages = mutableSetOf<Pair<WebView, String>>()

    /** Starts the activity; one the manifest marks singleTask gets the intent in its running instance, as on Android. */
    fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!) {
        // Needs an explicit component naming an activity class on the test class path; an intent
        // without a component fails here.
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // Only a live instance of the same class counts, and only when the manifest gives it
        // singleTask; otherwise a second activity of the type is built even if one is open.
        val running = controllers.lastOrNull { type.isInstance(it.get()) && !it.get().isFinishing && !it.get().isDestroyed }
            ?.takeIf { app.packageManager.getActivityInfo(intent.component!!, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK }
        if (running != null) {
            // Removing and re-adding puts the reused activity at the end, so it is the top again;
            // newIntent hands it the intent.
            controllers -= running
            controllers += running.newIntent(intent)
        } else {
            // setup takes the new activity through create, start, resume and on until it is
            // visible.
            controllers += Robolectric.buildActivity(type, intent).setup()
        }
    }

    /**
     * Throws when every activity has finished.
     */
    fun top(): Activity = topOrNull()!!

    fun topOrNull(): Activity? = controllers.map { it.get() }.lastOrNull { !it.isFinishing && !it.isDestroyed }

    /** Runs the main looper a step at a time, starting what the app starts; [eachStep] runs after each step. */
    fun run(millis: Long = 2000, eachStep: () -> Unit = {}) {
        // 2000 ms gives 20 steps of 100 ms; a remainder under 100 ms is dropped, so run(50) does
        // nothing.
        repeat((millis / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Drains every start queued during the step, including starts made by activities this
            // loop has just launched.
            while (true) {
                val next = shadowOf(app).nextStartedActivity ?: break
                // Taken before the launch, so a result goes back to the activity that was on top
                // when the start was queued.
                val starter = topOrNull()
                // The identity comparison ties the plain started-activity entry to its for-result
                // record; the record is taken off only when they match, so a plain start never
                // consumes another start's record.
                val asksResult = shadowOf(app).peekNextStartedActivityForResult()?.intent === next
                if (asksResult) shadowOf(app).nextStartedActivityForResult
                // An explicit component wins; otherwise the package manager resolves the implicit
                // intent, and null means nothing answers it.
                val answer = next.component ?: app.packageManager.resolveActivity(next, 0)?.activityInfo?.let { ComponentName(it.packageName, it.name) }
                // Intents for another package, or with no answer, are logged and dropped, so a
                // chooser or an outside link opens no screen.
                if (answer?.packageName != app.packageName) { println("== intent for another app: $next"); continue }
                // A copy with the component set, so that launch can load the class.
                launch(Intent(next).setComponent(answer))
                // Keyed by the activity just launched, which is the last controller also when a
                // running singleTask instance was reused.
                if (asksResult && starter != null) forResult[controllers.last().get()] = starter to next
            }
            // A finishing started activity hands its result code and data to the asker, with the
            // intent that started it, and its entry is dropped; unfinished ones wait for later
            // steps.
            forResult.entries.removeIf { (started, asker) ->
                started.isFinishing.also { if (it) shadowOf(asker.first).receiveResult(asker.second, shadowOf(started).resultCode, shadowOf(started).resultIntent) }
            }
            // Only the top activity's window is searched for WebViews.
            topOrNull()?.let { loadPages(it.window.decorView) }
            eachStep()
        }
    }

    /** The shown fragments of the top activity, nested ones included. */
    fun fragments(): List<Fragment> = visible((top() as FragmentActivity).supportFragmentManager.fragments)

    private fun visible(fragments: List<Fragment>): List<Fragment> = fragments
        .filter { it.isAdded && !it.isHidden }
        .flatMap { listOf(it) + visible(it.childFragmentManager.fragments) }

    /**
     * The top window plus each shown dialog fragment's window, since a dialog's views sit under
     * their own decor view.
     */
    fun roots(): List<View> = listOf(top().window.decorView) +
        fragments().filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }

    fun texts(): List<String> = roots().flatMap { texts(it) }

    /**
     * The first shown, enabled view with the text or, for an icon, the description (case aside), as a user would see it;
     * a text that doesn't take clicks gives the clickable view around it, which a touch on the text reaches.
     */
    fun shown(text: String): View? = roots().firstNotNullOfOrNull {
        // Text or content description, compared ignoring case. The walk is depth-first and takes
        // the roots in order, so the activity's view beats a dialog's view with the same text.
        find(it) { v -> v.isShown && v.isEnabled && listOf((v as? TextView)?.text, v.contentDescription).any { it?.toString().equals(text, true) } }
    }?.let { view -> generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable } ?: view }

    fun tap(text: String) {
        (shown(text) ?: throw AssertionError("no '$text' in ${texts()}")).performClick()
        // The default 2000 ms lets the click's effects settle, including any activities it starts.
        run()
    }

    private fun loadPages(view: View) {
        if (view is WebView) {
            // A WebView that has loaded nothing is skipped.
            val url = shadowOf(view).lastLoadedUrl ?: return
            // add returns false for a pair already reported.
            if (!loadedPages.add(view to url)) return
            // Started and then finished, through the client the app set on the view.
            shadowOf(view).webViewClient.onPageStarted(view, url, null)
            shadowOf(view).webViewClient.onPageFinished(view, url)
        } else if (view is ViewGroup) {
            (0 until view.childCount).forEach { loadPages(view.getChildAt(it)) }
        }
    }
}
