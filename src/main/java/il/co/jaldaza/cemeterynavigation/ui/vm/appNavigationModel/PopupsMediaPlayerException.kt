/*
 * Error raised or logged when popup audio playback fails.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.appNavigationModel

class PopupsMediaPlayerException(message: String, cause: Throwable? = null) : Exception(message, cause)
