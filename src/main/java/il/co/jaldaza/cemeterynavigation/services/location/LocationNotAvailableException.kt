/*
 * Exception for an unavailable location, open so more specific causes can extend it.
 */
package il.co.jaldaza.cemeterynavigation.services.location

open class LocationNotAvailableException(message: String? = null) : Exception(message)
