/*
 * Base failure for database migrations; it always carries a cause.
 */
package il.co.jaldaza.cemeterynavigation.utils.sqldelight

open class DatabaseMigrationException(
    message: String,
    cause: Throwable,
) : Exception(message, cause)
