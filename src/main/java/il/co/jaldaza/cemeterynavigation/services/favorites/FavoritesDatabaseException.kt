/*
 * Open exception type for favorites storage failures, carrying a message and optional cause.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites

open class FavoritesDatabaseException(
    message: String,
    cause: Throwable? = null,
) : Exception(
    message, cause
)
