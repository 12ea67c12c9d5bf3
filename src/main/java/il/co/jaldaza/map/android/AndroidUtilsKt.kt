/*
 * Supplies display density from a context and runs actions on the main thread, inline when already
 * on it, otherwise posted through one shared handler.
 */
@file:JvmName("AndroidUtilsKt")

package il.co.jaldaza.map.android

import android.content.Context
import android.os.Handler
import android.os.Looper

fun Context.getDensity(): Float =
    resources.displayMetrics.density

private val mainHandler = Handler(Looper.getMainLooper());

fun runOnMainThread(action: () -> Unit) {
    val mainLooper = Looper.getMainLooper()
    if (mainLooper.thread === Thread.currentThread())
        action()
    else
        mainHandler.post {
            action()
        }
}
