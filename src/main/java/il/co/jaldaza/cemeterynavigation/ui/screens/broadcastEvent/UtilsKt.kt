/*
 * Builds a pulsing live-indicator fade: alpha goes from 0.25 to opaque over one second, then
 * reverses, forever.
 */
@file:JvmName("UtilsKt")

package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent

import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

fun liveBlinkingAnimation(): Animation = AlphaAnimation(0.25f, 1f).apply {
  repeatCount = Animation.INFINITE
  interpolator = AccelerateDecelerateInterpolator()
  duration = 1000
  repeatMode = Animation.REVERSE
}
