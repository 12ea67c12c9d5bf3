/*
 * prepare and retry go through startPlayer, which releases any current MediaPlayer, builds a new
 * one and calls prepareAsync. Listener callbacks set prepared and buffering. updatePlaying starts
 * or pauses the player from playWhenReady and started, and updateFetch publishes the result.
 * Callbacks from a player that is no longer current are dropped, and the surface holder is handed
 * to whichever player is current.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.view.SurfaceHolder
import android.view.SurfaceView
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success

/**
 * Plays one broadcast stream on a MediaPlayer that outlives the views showing it, so a recreated
 * view picks up the running playback. fetch is Loading while the stream prepares or buffers,
 * Success once it is ready (live when the stream has no known duration), and Failure on a player
 * error, after which retry prepares the same URL again.
 */
class PlayerHelper(private val context: Context) {
    data class PlayerStatus(val live: Boolean, val playWhenReady: Boolean)

    /**
     * Starts as Loading, so observers see loading before any prepare call.
     */
    private val _fetch: Mutable<Fetch<PlayerStatus>> = MutableLiveData<Fetch<PlayerStatus>>(Loading())
    val fetch: LiveData<Fetch<PlayerStatus>> get() = _fetch

    private var player: MediaPlayer? = null
    private var url: String? = null
    private var prepared = false
    private var buffering = false
    /**
     * Playback needs both playWhenReady and started, which is true from onStart to onStop.
     */
    private var playWhenReady = false
    private var started = false
    private var surfaceHolder: SurfaceHolder? = null

    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            if (holder === surfaceHolder) player?.setDisplay(holder)
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // Clearing the display lets the player keep running without the destroyed surface.
            if (holder === surfaceHolder) player?.setDisplay(null)
        }
    }

    /**
     * Playback starts by itself once the stream is ready.
     */
    fun onFirstCreate() {
        // Nothing sets playWhenReady back to false, so it stays set for the life of the helper.
        playWhenReady = true
        updatePlaying()
    }

    /**
     * Shows the playback on the view; a view whose surface is not created yet gets it when it is.
     */
    fun attachPlayer(view: SurfaceView) {
        surfaceHolder?.removeCallback(surfaceCallback)
        val holder = view.holder
        surfaceHolder = holder
        holder.addCallback(surfaceCallback)
        // takeIf gives null for a missing or invalid surface, detaching any old display until
        // surfaceCreated.
        player?.setDisplay(holder.takeIf { it.surface?.isValid == true })
    }

    /**
     * Prepares the stream; the stream already prepared keeps playing.
     */
    fun prepare(url: String) {
        // After a failure the player is null, so prepare with the same URL starts over, like
        // retry.
        if (url == this.url && player != null) return
        this.url = url
        startPlayer()
    }

    fun retry() {
        if (url != null) startPlayer()
    }

    fun onStart() {
        started = true
        updatePlaying()
    }

    fun onStop() {
        started = false
        updatePlaying()
    }

    fun release() {
        releasePlayer()
        surfaceHolder?.removeCallback(surfaceCallback)
        surfaceHolder = null
        url = null
    }

    private fun startPlayer() {
        // Releasing first keeps at most one MediaPlayer; the old player's callbacks then fail the
        // identity check.
        releasePlayer()
        val url = url ?: return
        buffering = false
        _fetch.value = Loading()
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        mediaPlayer.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build()
        )
        // Readiness calls updatePlaying, which starts playback only when playWhenReady and started
        // both hold, and publishes Success either way.
        mediaPlayer.setOnPreparedListener { mp ->
            if (mp !== player) return@setOnPreparedListener
            prepared = true
            updatePlaying()
        }
        mediaPlayer.setOnInfoListener { mp, what, _ ->
            if (mp === player) when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> { buffering = true; updateFetch() }
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> { buffering = false; updateFetch() }
            }
            false
        }
        mediaPlayer.setOnErrorListener { mp, what, extra ->
            if (mp === player) fail(BroadcastStreamException("Player error $what ($extra)"))
            true
        }
        // A surface that is already valid is attached now, because its surfaceCreated has passed
        // and will not fire again.
        surfaceHolder?.takeIf { it.surface?.isValid == true }?.let { mediaPlayer.setDisplay(it) }
        // Errors thrown while setting the source fail at once; errors during the async prepare
        // arrive through the error listener instead.
        try {
            mediaPlayer.setDataSource(context, Uri.parse(url))
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            fail(e)
        }
    }

    private fun fail(error: Throwable) {
        releasePlayer()
        _fetch.value = Failure(error)
    }

    private fun releasePlayer() {
        player?.release()
        player = null
        prepared = false
    }

    private fun updatePlaying() {
        val player = player ?: return
        if (!prepared) return
        if (playWhenReady && started) {
            if (!player.isPlaying) player.start()
        } else if (player.isPlaying) {
            player.pause()
        }
        updateFetch()
    }

    private fun updateFetch() {
        // Without a player the last value stays, for example the Failure after an error.
        val player = player ?: return
        // Loading wins while buffering, even after preparation. live comes from duration, which
        // MediaPlayer gives as -1 when unknown, so a stream without a length counts as live.
        _fetch.value =
            if (!prepared || buffering) Loading()
            else Success(PlayerStatus(live = player.duration <= 0, playWhenReady = playWhenReady))
    }
}
