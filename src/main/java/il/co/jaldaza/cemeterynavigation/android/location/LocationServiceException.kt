/*
 * The exception type used to report location provider failures, and it always carries the
 * underlying cause.
 */
package il.co.jaldaza.cemeterynavigation.android.location

internal class LocationServiceException(message: String, cause: Throwable) : Exception(message, cause)
