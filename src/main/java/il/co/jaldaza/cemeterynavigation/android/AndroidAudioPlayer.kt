/*
 * Plays audio files one after another through a single MediaPlayer, vibrating once before it
 * starts. Each file is awaited to completion before the next one begins.
 */
package il.co.jaldaza.cemeterynavigation.android

import android.content.Context
import android.media.MediaPlayer
import il.co.jaldaza.cemeterynavigation.services.player.AppAudioPlayer
import il.co.jaldaza.cemeterynavigation.services.player.AudioPlayerException
import il.co.jaldaza.kmp.files.KmpFile
import il.co.jaldaza.kmp.files.toJvm
import java.util.concurrent.CancellationException

class AndroidAudioPlayer(private val context: Context) : AppAudioPlayer {

  private val player = MediaPlayer()

  override suspend fun playSequence(files: List<KmpFile>) {
    vibrate(context)
    try {
      for (file in files) {
        player.apply {
          // reset returns the player to idle, which setDataSource needs; the trailing reset leaves
          // it idle after each file.
          reset()
          setDataSource(file.toJvm().absolutePath)
          prepareAndPlay()
          reset()
        }
      }
    } catch (e: Exception) {
      // Cancellation is rethrown unchanged so coroutine cancellation still works. Any other
      // failure is wrapped in AudioPlayerException.
      throw if (e is CancellationException) e else AudioPlayerException("playSequence failed.", e)
    }
  }
}
