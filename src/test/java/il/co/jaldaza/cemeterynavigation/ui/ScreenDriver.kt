package il.co.jaldaza.cemeterynavigation.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import il.co.jaldaza.cemeterynavigation.services.routing.Routing
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Opens a routing through the app's own openRoutingWith and starts the activity it asks for. */
internal fun openScreen(routing: Routing): FragmentActivity {
    openRoutingWith(RuntimeEnvironment.getApplication(), routing)
    return startNext()!!
}

/** Starts the next activity the app asked for (as Android would), or null when none was asked for. */
internal fun startNext(): FragmentActivity? {
    val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
    val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    return Robolectric.buildActivity(type, intent).setup().get() as FragmentActivity
}

/** Runs the main looper for the given milliseconds (the app's coroutines and delays run on it). */
internal fun idle(millis: Long = 3000) {
    repeat((millis / 100).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
}

internal inline fun <reified T : Fragment> FragmentActivity.fragment(): T =
    supportFragmentManager.fragments.filterIsInstance<T>().first()

/** Waits (up to 10 s) for work the app does off the main thread, running the main looper meanwhile. */
internal fun waitFor(condition: () -> Boolean): Boolean {
    repeat(100) { if (condition()) return true; Thread.sleep(50); idle(100) }
    return condition()
}
