package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.view.View

/** Makes sure only one post is executed until it's run, delaying the execution until after the current frame */
class ConflatedPost(
    private val view: View,
    action: () -> Unit,
) {
    /**
     * Reset inside the runnable before the action runs, so calls made by the action itself
     * schedule a fresh run.
     */
    private var posted = false
    private val resettingAction = Runnable {
        posted = false
        action()
    }

    /**
     * Repeated calls before the next animation frame collapse into one run.
     */
    fun post() {
        if (!posted) {
            posted = true
            view.postOnAnimation(resettingAction)
        }
    }
}
