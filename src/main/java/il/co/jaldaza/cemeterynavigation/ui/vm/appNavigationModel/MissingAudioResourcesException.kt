package il.co.jaldaza.cemeterynavigation.ui.vm.appNavigationModel

/**
 * Carries the resources string for error reporting.
 */
private class MissingAudioResourcesException(val resources: String) : Exception()
