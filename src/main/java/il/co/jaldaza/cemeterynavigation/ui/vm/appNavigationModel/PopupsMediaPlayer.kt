/*
 * Plays a popup's audio URLs as one sequence in a retryable background task and reports how each
 * attempt ended. handlePopup stores the URLs in shared state and then refreshes playAsync, whose
 * block reads them, resolves each URL to a local file and plays the files in order.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.appNavigationModel

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.player.AppAudioPlayer
import il.co.jaldaza.cemeterynavigation.services.player.AudioPlayerException
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.cemeterynavigation.services.resources.AudioRepository
import il.co.jaldaza.kmp.files.KmpFile
import il.co.jaldaza.kmp.reactive.Refreshable
import il.co.jaldaza.kmp.reactive.launchedRetryable
import java.util.concurrent.CancellationException

// Spawns a background coroutine that plays the popup's audio.
// A popup may reference more than one audio file; they're played as one sequence.
class PopupsMediaPlayer(private val player: AppAudioPlayer) {

    private val audioCollection: AudioRepository = inject(AudioRepository)
    private val reports: Reports = inject(Reports)
    /**
     * Set by play before every refresh, so the block always reads the most recent popup's list.
     */
    private lateinit var urls: List<String>

    private fun play(urls: List<String>) {
        this.urls = urls
        playAsync.refresh()
    }

    val playAsync: Refreshable<Unit> = mediaPlayerScope.launchedRetryable {

        // File names without directory and extension, used in reports
        val resourcesList = urls.joinToString(",") { it.substringAfterLast('/').substringBefore('.') }

        try {

                val playableResources = urls.map { url -> audioCollection.getResourceOrNull(url) }

                if (playableResources.any { it == null }) {
                    // Pairs URLs with lookups by index: for URLs [a, b, c] with lookups [file,
                    // null, file], the missing list is [b].
                    val missingResources = urls.filterIndexed { index, _ -> playableResources[index] == null }
                    throw MissingAudioResourcesException("missing audio resource for $missingResources")
                }

                // The cast holds because any null lookup was rejected above.
                @Suppress("UNCHECKED_CAST")
                player.playSequence(playableResources as List<KmpFile>)

                reports.event("nav_play_success",
                    "resources" to resourcesList
                )

            } catch (e: Exception) {
                // Cancellation, missing files and player errors only emit an event; any other
                // exception is also logged as an error.
                when (e) {
                    is CancellationException -> reports.event("nav_play_cancelled",
                        "resources" to resourcesList)
                    is MissingAudioResourcesException -> reports.event("nav_play_missing",
                        "resources" to resourcesList)
                    is AudioPlayerException -> {
                        reports.event("nav_play_failure_audio", "resources" to resourcesList)
                    }
                    else -> {
                        reports.event("nav_play_failure_else", "resources" to resourcesList)
                        // Existing PopupsMediaPlayerException instances pass through, and others
                        // are wrapped with the sequence name and original cause.
                        val ae = e as? PopupsMediaPlayerException
                            ?: PopupsMediaPlayerException("Failed to play sequence '$resourcesList': $e", e)

                        reports.logError(ae)
                    }
                }
            }
    }

    fun handlePopup(urls: List<String>) {
        play(urls)
    }
}
