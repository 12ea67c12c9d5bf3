/*
 * Owns one RtmpCamera2 bound to whichever view is attached and turns a stream URL into an RTMP
 * broadcast, publishing progress as StreamState. Attaching a view stops any old camera, builds a
 * new one, applies the wanted facing and starts preview. Setting streamUrl then starts or stops
 * the stream to match. Library callbacks move the state from Connecting to Live, Failure or Idle.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent

import android.view.SurfaceView
import android.view.View

import com.pedro.encoder.input.video.CameraHelper.Facing
import com.pedro.rtplibrary.rtmp.RtmpCamera2
import com.pedro.rtplibrary.view.OpenGlView

import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData

import net.ossrs.rtmp.ConnectCheckerRtmp

class RtmpHelper {

  sealed class StreamState {
    object Idle : StreamState()
    object Live : StreamState()
    object Connecting : StreamState()
    data class Failure(val error: Throwable) : StreamState()
  }

  private var surfaceView: SurfaceView? = null
  private var rtmpCamera: RtmpCamera2? = null
  var streamUrl: String? = null
    set(value) {
      if (field == value) return
      field = value
      // Switching to a different non-null URL mid-stream stops the stream here, so
      // updateStreamingState finds it idle and restarts with the new URL; a null URL is stopped by
      // updateStreamingState instead.
      rtmpCamera?.apply { if (value != null && isStreaming()) stopStream() }
      updateStreamingState()
    }
  var lastFailureReason: String = ""
    private set

  private val connectCheckerRtmp = object : ConnectCheckerRtmp {
    override fun onAuthSuccessRtmp() {
    }

    override fun onNewBitrateRtmp(bitrate: Long) {
    }

    override fun onConnectionSuccessRtmp() {
      _streamState.value = StreamState.Live
    }

    override fun onConnectionFailedRtmp(reason: String) {
      lastFailureReason = reason
      _streamState.value = StreamState.Failure(
        BroadcastStreamException(
          reason
        )
      )
    }

    override fun onDisconnectRtmp() {
      _streamState.value = StreamState.Idle
    }

    override fun onAuthErrorRtmp() {
    }
  }

  var facing: Facing = Facing.BACK
    set(value) {
      if (field === value) return
      field = value
      updateCameraFacing()
    }

  private var isStarted: Boolean = true
    set(value) {
      if (field == value) return
      field = value
      updateStreamingState()
    }

  val streamingState: LiveData<StreamState> get() = _streamState
  private val _streamState: Mutable<StreamState> = MutableLiveData<StreamState>(StreamState.Idle)

  fun attachView(surfaceView: OpenGlView?) {
    // Re-attaching the same view is a no-op, so surface callbacks that fire repeatedly do not
    // rebuild the camera.
    if (this.surfaceView === surfaceView) return
    rtmpCamera?.apply {
      if (isStreaming()) stopStream()
      if (isOnPreview()) stopPreview()
    }

    this.surfaceView = surfaceView
    // Each new view gets a fresh camera and a cleared failure reason; a null view leaves no
    // camera, so the later calls here return early.
    this.rtmpCamera = surfaceView?.let {
      lastFailureReason = ""
      RtmpCamera2(it, connectCheckerRtmp)
    }
    updateCameraFacing()
    rtmpCamera?.apply { startPreview(facing) }
    updateStreamingState()
  }

  fun detachView(surfaceView: View) {
    if (this.surfaceView === surfaceView) {
      attachView(null)
    }
  }

  private fun updateCameraFacing() {
    val rtmpCamera = rtmpCamera ?: return
    val currentFacing = if (rtmpCamera.isFrontCamera) Facing.FRONT else Facing.BACK
    // switchCamera toggles between front and back, so it is called only when the current and
    // wanted facing differ.
    if (currentFacing !== facing) {
      rtmpCamera.switchCamera()
    }
  }

  fun flipFacing() {
    facing = when (facing) {
      Facing.BACK -> Facing.FRONT
      Facing.FRONT -> Facing.BACK
    }
  }

  private fun start() {
    val rtmpCamera = rtmpCamera ?: return
    rtmpCamera.startPreview(facing)
    isStarted = true
  }

  private fun stop() {
    val rtmpCamera = rtmpCamera ?: return
    isStarted = false
    rtmpCamera.stopPreview()
  }

  private fun updateStreamingState() {
    val rtmpCamera = rtmpCamera ?: return
    val shouldStream = streamUrl != null
    // Acts only on a mismatch; for example, with a URL set and the camera already streaming,
    // nothing happens.
    if (shouldStream == rtmpCamera.isStreaming()) return
    when {
      shouldStream -> startStreaming()
      !shouldStream -> stopStreaming()
    }
  }

  private fun startStreaming() {
    val rtmpCamera = rtmpCamera ?: return
    val streamUrl = streamUrl ?: return
    // Audio is prepared first, and if it fails the && skips video preparation and the state
    // becomes Failure.
    val success = rtmpCamera.prepareAudio() && rtmpCamera.prepareVideo()
    if (success) {
      rtmpCamera.startStream(streamUrl)
    }
    _streamState.value = if (success) StreamState.Connecting
    else StreamState.Failure(BroadcastStreamException("Failed to prepare stream"))
  }

  private fun stopStreaming() {
    val rtmpCamera = rtmpCamera ?: return
    rtmpCamera.stopStream()
  }

  fun retryStreaming() {
    val rtmpCamera = rtmpCamera ?: return
    // A stream still marked as streaming after a failure is retried once with no delay, passing
    // the stored reason; otherwise streaming starts from scratch.
    if (rtmpCamera.isStreaming()) {
      rtmpCamera.setReTries(1)
      rtmpCamera.reTry(0, lastFailureReason)
      _streamState.value = StreamState.Connecting
    } else {
      startStreaming()
    }
  }
}
