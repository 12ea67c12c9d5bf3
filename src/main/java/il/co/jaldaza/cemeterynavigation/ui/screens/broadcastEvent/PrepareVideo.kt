/*
 * Immutable bundle of video size, frame rate, bitrate and rotation settings.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent

data class PrepareVideo(val width: Int, val height: Int, val fps: Int, val bitrate: Int, val hardwareRotation: Boolean, val rotation: Int)
