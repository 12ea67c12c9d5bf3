/*
 * Lighter helpers for tests that drive one screen without AppDriver. openScreen and startNext turn
 * the app's next queued start into a set-up activity. idle, waitFor and runUntil move the main
 * looper on in fixed steps, and texts and find walk a view tree depth-first. DemoData is a JUnit
 * rule that sets system properties before the test class's applications start and clears them
 * after.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import il.co.jaldaza.cemeterynavigation.services.routing.Routing
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Opens a routing through the app's own openRoutingWith and starts the activity it asks for. */
internal fun openScreen(routing: Routing): FragmentActivity {
    // openRoutingWith only queues a start on the application; startNext builds it.
    openRoutingWith(RuntimeEnvironment.getApplication(), routing)
    return startNext()!!
}

/** Starts the next activity the app asked for (as Android would), or null when none was asked for. */
internal fun startNext(): FragmentActivity? {
    // Takes the intent off the queue, so each call starts a different one; the intent must name
    // its component.
    val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
    val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    // The cast fails for an activity that isn't a FragmentActivity.
    return Robolectric.buildActivity(type, intent).setup().get() as FragmentActivity
}

/** Runs the main looper for the given milliseconds (the app's coroutines and delays run on it). */
internal fun idle(millis: Long = 3000) {
    // Same step arithmetic as AppDriver.run: 3000 ms gives 30 steps of 100 ms.
    repeat((millis / 100).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
}

/**
 * Looks only at the activity's top-level fragments; throws when none has the type.
 */
internal inline fun <reified T : Fragment> FragmentActivity.fragment(): T =
    supportFragmentManager.fragments.filterIsInstance<T>().first()

/** Waits (up to 10 s) for work the app does off the main thread, running the main looper meanwhile. */
internal fun waitFor(condition: () -> Boolean): Boolean {
    // Each round checks, sleeps 50 ms of real time for background threads, then idles one 100 ms
    // step. After 100 rounds (about 5 s of sleep and 10 s of looper time) there is one last check.
    repeat(100) { if (condition()) return true; Thread.sleep(50); idle(100) }
    return condition()
}

/** Moves the main looper's clock on in small steps until [done], failing after [maxMillis]. */
internal fun runUntil(what: String, maxMillis: Long = 40_000, done: () -> Boolean) {
    var waited = 0L
    while (!done()) {
        // Checked before each step, so the default 40000 ms allows 800 steps of 50 ms.
        assertTrue("no $what after $maxMillis ms", waited < maxMillis)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        waited += 50
    }
}

/** The shown texts under the view, in layout order. */
internal fun texts(view: View): List<String> = when {
    // A hidden view hides its whole subtree.
    !view.isShown -> emptyList()
    // Blank texts are left out.
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The first view under the view (itself included) that matches. */
internal fun find(view: View, predicate: (View) -> Boolean): View? = when {
    predicate(view) -> view
    // Depth-first: a match in an earlier child wins over later siblings.
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), predicate) }
    else -> null
}

/** Switches the app's debug demo data (and a location source) on for a test class; TestApplication reads them. */
class DemoData(private val location: String? = null) : ExternalResource() {
    override fun before() {
        // As a class rule this runs before any application in the test class is created, so
        // onCreate sees the properties.
        System.setProperty("demo", "true")
        location?.let { System.setProperty("location", it) }
    }

    override fun after() {
        // Both are cleared, so later test classes start without demo data.
        System.clearProperty("demo")
        System.clearProperty("location")
    }
}
