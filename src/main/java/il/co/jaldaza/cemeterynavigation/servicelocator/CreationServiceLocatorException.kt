/*
 * Signals a missing, duplicated or failed singleton; createSingleton rethrows it without
 * rewrapping.
 */
package il.co.jaldaza.cemeterynavigation.servicelocator

internal class CreationServiceLocatorException(
    message: String,
    cause: Throwable? = null
) : ServiceLocatorException(message, cause)
