/*
 * Plays a list of audio files one after another, and its companion is the key for looking the
 * player up in ServiceLocator.
 */
package il.co.jaldaza.cemeterynavigation.services.player

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.kmp.files.KmpFile

interface AppAudioPlayer {

    suspend fun playSequence(files: List<KmpFile>)

    companion object : ServiceLocator.Key<AppAudioPlayer>
}
