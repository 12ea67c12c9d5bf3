/*
 * A migration failure that records the database name and both versions in its message.
 */
package il.co.jaldaza.cemeterynavigation.utils.sqldelight

class DetailedDatabaseMigrationException(
    val name: String,
    val oldVersion: Int,
    val newVersion: Int,
    cause: Throwable,
) : DatabaseMigrationException(
    message = "Failed to migrate database of '$name' from version $oldVersion to version $newVersion: $cause",
    cause = cause,
)
