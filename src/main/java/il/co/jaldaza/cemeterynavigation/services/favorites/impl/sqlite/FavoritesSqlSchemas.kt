/*
 * Defines the version 2 SQLDelight schema for the favorites database. On a fresh database, create
 * builds the favorites, history and entities tables. On a version 1 database, migrate drops
 * room_master_table, rebuilds entities empty and copies the history rows into a newly created
 * table. Any other starting version, and any SQL error, ends in a
 * DetailedDatabaseMigrationException.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite

import com.squareup.sqldelight.db.SqlDriver
import il.co.jaldaza.cemeterynavigation.utils.sqldelight.DetailedDatabaseMigrationException
import il.co.jaldaza.cemeterynavigation.utils.sqldelight.execute

internal object FavoritesSqlSchemas {

    val schema_2 = object : SqlDriver.Schema {
        override val version: Int
            get() = 2

        private val sqlCreateTableEntities = """
            CREATE TABLE IF NOT EXISTS entities (
            entityId TEXT PRIMARY KEY,
            entity TEXT )
        """.trimIndent()

        // The table name is a parameter so the migration can build history_temp with the same
        // columns as history.
        private fun sqlCreateTableHistory(tableName: String) = """
            CREATE TABLE IF NOT EXISTS $tableName (
            entityId TEXT PRIMARY KEY,
            ordinal INTEGER )
        """.trimIndent()


        override fun create(driver: SqlDriver) {
            driver.execute("""
            CREATE TABLE IF NOT EXISTS favorites (
            entityId TEXT PRIMARY KEY,
            reminder_daysBefore INTEGER,
            reminder_daysFrequency INTEGER,
            lastNotifiedTime TEXT )
        """.trimIndent())

            driver.execute(sqlCreateTableHistory("history"))
            driver.execute(sqlCreateTableEntities)
        }

        override fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) {
            try {
                when (oldVersion) {
                    1 -> {
                        //Remove obsolete Room table
                        driver.execute("DROP TABLE room_master_table")

                        //Drop old entities table
                        driver.execute("DROP TABLE entities")
                        // Old entity rows are not carried over, so the entities table is empty
                        // after migration.
                        driver.execute(sqlCreateTableEntities)

                        //Recreate history table through a temporary copy
                        driver.execute(sqlCreateTableHistory("history_temp"))
                        // Only entityId and ordinal are copied, and then the temporary table is
                        // renamed. This way history keeps its name but gets the new column
                        // definitions.
                        driver.execute("INSERT INTO history_temp (entityId, ordinal) SELECT entityId, ordinal FROM history")
                        driver.execute("DROP TABLE history")
                        driver.execute("ALTER TABLE history_temp RENAME TO history")
                    }
                    else -> require(false) { "Migration to version $newVersion is only supported from version 1. oldVersion=$oldVersion" }
                }
            } catch (e: Throwable) {
                // Wraps both SQL failures and the require failure for unsupported versions, and
                // tags them with the database name and both versions.
                throw DetailedDatabaseMigrationException("favorites", oldVersion, newVersion, e)
            }
        }
    }
}
