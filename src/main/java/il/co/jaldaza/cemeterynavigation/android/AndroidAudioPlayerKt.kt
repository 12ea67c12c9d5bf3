/*
 * Android helpers for the audio player: a 500 ms vibration and a suspending wrapper around
 * MediaPlayer preparation and playback.
 */
@file:JvmName("AndroidAudioPlayerKt")

package il.co.jaldaza.cemeterynavigation.android

import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

@Suppress("DEPRECATION")
internal fun vibrate(context: Context) =
  (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).run {
    // From API 26 it uses VibrationEffect at default amplitude. Older versions use the deprecated
    // millisecond overload, hence the suppression.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
      vibrate(500)
    }
  }

// Prepares the player asynchronously, starts it and suspends until playback completes or fails;
// a cancelled wait resets the player, which stops the playback.
internal suspend fun MediaPlayer.prepareAndPlay(): Unit = suspendCancellableCoroutine { c ->

  fun cleanListeners() {
    // Clearing all three listeners before resuming keeps a later callback from resuming the
    // continuation a second time.
    setOnErrorListener(null)
    setOnPreparedListener(null)
    setOnCompletionListener(null)
  }

  // Returning true marks the error as handled, so MediaPlayer does not also call the completion
  // listener.
  setOnErrorListener { _, what, extra ->
    cleanListeners()
    c.resumeWithException(RuntimeException("MediaPlayer error. what: $what, extra: $extra"))
    true
  }

  setOnPreparedListener {
    it.start()
  }

  setOnCompletionListener {
    cleanListeners()
    c.resume(Unit)
  }

  c.invokeOnCancellation {
    cleanListeners()
    reset()
  }

  // The listeners are set before prepareAsync so that the prepared callback cannot be missed.
  prepareAsync()
}
