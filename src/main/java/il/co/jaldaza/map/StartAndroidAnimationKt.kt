/*
 * Drives an Animation once per frame with a ValueAnimator whose duration is effectively endless.
 * The listener calls updateValues on each frame and ends the animator once that returns false.
 */
package il.co.jaldaza.map

import android.animation.ValueAnimator

internal fun startAndroidAnimation(animation: Animation): Unit {
    val animator = ValueAnimator.ofInt(0, 0).apply {
        duration = Long.MAX_VALUE
    }

    class LoopAnimatorUpdateListener(private val animation: Animation):
        ValueAnimator.AnimatorUpdateListener {

        override fun onAnimationUpdate(animator: ValueAnimator) {
            if (!animation.updateValues()) {
                animator.removeUpdateListener(this)
                animator.end()
            }
        }
    }

    animator.addUpdateListener(LoopAnimatorUpdateListener(animation))
    animator.start()
}
