/*
 * Narrows LocationNotAvailableException to missing location permission and requires a message.
 */
package il.co.jaldaza.cemeterynavigation.services.location

open class LocationPermissionMissingException(message: String): LocationNotAvailableException(message)
