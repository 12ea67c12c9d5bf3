package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.animation.Animator
import android.view.View

// implement a slide animation from the top of the screen or to the top of the screen
// also it sets the visibility of the view
internal fun slideInDown(view: View) {
    // The listener makes the view visible as the slide starts, since an earlier slide-out left it
    // GONE.
    view.animate()
        .translationY(0f)
        .setListener(visibilityAnimatorListener(view))
        .start()
}

internal fun slideOutUp(view: View) {
    // Moves the view up by its own height, e.g. a 120px tall view goes to -120.
    val neededTranslation = -view.height.toFloat()
    // if already in the needed translation (not visible), skip animation
    if (neededTranslation == view.y)
        return
    view.animate()
        .translationY(neededTranslation)
        .setListener(visibilityAnimatorListener(view, true))
        .start()
}

private fun visibilityAnimatorListener(view: View, hideOnEnd: Boolean = false) = object : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
        if (hideOnEnd)
            view.visibility = View.GONE
    }

    // A cancelled slide-out leaves the view visible, because visibility changes only on start and
    // on normal end.
    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

}
