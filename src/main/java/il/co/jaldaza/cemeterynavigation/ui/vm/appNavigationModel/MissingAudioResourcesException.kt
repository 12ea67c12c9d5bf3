/*
 * Exception that carries a resources string and has no message of its own.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.appNavigationModel

class MissingAudioResourcesException(val resources: String) : Exception()
