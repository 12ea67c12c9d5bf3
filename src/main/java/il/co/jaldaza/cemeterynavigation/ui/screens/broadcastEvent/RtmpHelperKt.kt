/*
 * Two private overloads spread a settings object over the library's prepareVideo and prepareAudio
 * parameters in order, and rtmpPermissionSet lists the microphone and camera permissions that the
 * preview view checks before attaching.
 */
@file:JvmName("RtmpHelperKt")

package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent

import android.Manifest

import com.pedro.rtplibrary.rtmp.RtmpCamera2

private fun RtmpCamera2.prepareVideo(settings: PrepareVideo): Boolean =
  prepareVideo(
    settings.width,
    settings.height,
    settings.fps,
    settings.bitrate,
    settings.hardwareRotation,
    settings.rotation
  )

private fun RtmpCamera2.prepareAudio(settings: PrepareAudio): Boolean =
  prepareAudio(
    settings.bitrate,
    settings.sampleRate,
    settings.isStereo,
    settings.echoCanceler,
    settings.noiseSuppressor
  )

fun rtmpPermissionSet(): Array<String> = arrayOf(
  Manifest.permission.RECORD_AUDIO,
  Manifest.permission.CAMERA
)
