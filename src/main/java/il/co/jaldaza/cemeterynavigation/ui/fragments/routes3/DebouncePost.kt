package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.view.View

/** Like [ConflatedPost], but delaying with the [millis] */
private class DebouncePost(
    private val view: View,
    private val millis: Long,
    private val action: () -> Unit
) {
    /**
     * Each post pushes invokeTime forward by millis, and the action runs once posts have stopped
     * for that long.
     */
    private var running = false
    private var invokeTime = Long.MIN_VALUE

    private val runnable = Runnable {
        // If more posts came while we were waiting, calculate more delay
        if (System.currentTimeMillis() > invokeTime) {
            running = false
            action.invoke()
        } else {
            postForInvokeTime()
        }
    }

    private fun postForInvokeTime() {
        // The delay is recomputed from invokeTime each time, so it is never longer than millis
        // after the last post.
        view.postOnAnimationDelayed(runnable, invokeTime - System.currentTimeMillis())
    }

    fun post() {
        invokeTime = System.currentTimeMillis() + millis
        if (!running) {
            running = true
            postForInvokeTime()
        }
    }
}
