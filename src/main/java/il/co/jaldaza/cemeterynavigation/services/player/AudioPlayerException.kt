/*
 * Failure raised by audio playback, with a message and an optional cause.
 */
package il.co.jaldaza.cemeterynavigation.services.player

open class AudioPlayerException(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)
