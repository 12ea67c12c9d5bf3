package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent

/**
 * The audio settings of a stream, in the order prepareAudio expects.
 */
data class PrepareAudio(val bitrate: Int, val sampleRate: Int, val isStereo: Boolean, val echoCanceler: Boolean, val noiseSuppressor: Boolean)
