/*
 * Stores resource records and one repository state in a SQLDelight database named
 * audio_collection. The driver is created on the first call to any DAO method and reused
 * afterwards. Records are keyed by id, so update inserts or replaces. The state lives in
 * resources_meta under id 0. The schema is at version 2.
 */
package il.co.jaldaza.cemeterynavigation.services.resources.impl

import com.squareup.sqldelight.db.SqlDriver
import il.co.jaldaza.cemeterynavigation.appCoroutineScope
import il.co.jaldaza.cemeterynavigation.services.sqlDriverProvider.DriverProvider
import il.co.jaldaza.cemeterynavigation.utils.sqldelight.DetailedDatabaseMigrationException
import il.co.jaldaza.cemeterynavigation.utils.sqldelight.execute
import il.co.jaldaza.cemeterynavigation.utils.sqldelight.executeQuery
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

internal class SqlResourcesDao(private val driverProvider: DriverProvider) : ResourcesDao {

    private companion object {
        /**
         * create uses IF NOT EXISTS, so running it on a database that already has both tables
         * changes nothing.
         */
        val schema: SqlDriver.Schema = object : SqlDriver.Schema {
            override val version: Int = 2

            override fun create(driver: SqlDriver) {
                driver.execute("CREATE TABLE IF NOT EXISTS resources (id TEXT NOT NULL, etag TEXT NOT NULL, filename TEXT NOT NULL, PRIMARY KEY(id))")

                // New table for state
                driver.execute("CREATE TABLE IF NOT EXISTS resources_meta (id INTEGER NOT NULL, state INTEGER NOT NULL, PRIMARY KEY(id))")
            }

            // Any failure, including the require on oldVersion, is rethrown as
            // DetailedDatabaseMigrationException with the resources name and both versions. A
            // start from any version other than 1 fails instead of skipping steps.
            override fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) {
                try {
                    require(oldVersion == 1) { "Migration to version $newVersion is only supported from version 1. oldVersion=$oldVersion" }

                    // Version 2 adds the state table and drops this leftover table.
                    driver.execute("CREATE TABLE IF NOT EXISTS resources_meta (id INTEGER NOT NULL, state INTEGER NOT NULL, PRIMARY KEY(id))")
                    driver.execute("DROP TABLE room_master_table")
                } catch (e: Throwable) {
                    throw DetailedDatabaseMigrationException("resources", oldVersion, newVersion, e)
                }
            }

        }
    }

    private var _driver: SqlDriver? = null

    /** Inits the driver if needed */
    private fun initDriver(): SqlDriver {
        if (_driver == null) {
            _driver = driverProvider.createDriver("audio_collection", schema)
        }
        return _driver!!
    }

    private val dbScope: CoroutineScope = appCoroutineScope

    override fun getResources(): List<ResourceRecord> {
        initDriver().executeQuery("SELECT id, etag, filename FROM resources").use {
            val resources = mutableListOf<ResourceRecord>()
            while (it.next())
                // Columns are read by position and asserted non-null, matching the NOT NULL
                // columns of the resources table.
                resources += ResourceRecord(it.getString(0)!!, it.getString(1)!!, it.getString(2)!!)
            return resources
        }
    }

    @Throws(IOException::class)
    override fun getResourceFilename(id: String): String? {
        initDriver().executeQuery("SELECT filename FROM resources WHERE id = ?", arrayOf(id)).use {
            val filenames = mutableListOf<String?>()
            while (it.next())
                filenames += it.getString(0)

            // id is the primary key, so at most one row matches; no match returns null.
            return filenames.firstOrNull()
        }
    }

    override fun getStateOrNull(): ResourcesState? {
        initDriver().executeQuery("SELECT state FROM resources_meta").use {
            val states = mutableListOf<Long?>()
            while (it.next())
                states += it.getLong(0)

            // Only the first row is used. The Long is narrowed to Int before ofIntValue, which
            // throws for anything but 0 or 1. An empty table yields null.
            return states.firstOrNull()?.let { ResourcesState.ofIntValue(it.toInt()) }
        }
    }

    override fun setState(state: ResourcesState) {
        // Always writes row id 0, so repeated calls replace the single state row rather than
        // adding rows.
        initDriver().execute("INSERT OR REPLACE INTO resources_meta(id,state) VALUES (?,?)", arrayOf(0, state.intValue))
    }

    override fun delete(id: String) {
        initDriver().execute("DELETE FROM resources WHERE id = ?", arrayOf(id))
    }

    override fun update(record: ResourceRecord) {
        initDriver().execute(
                "INSERT OR REPLACE INTO resources (id ,etag, filename) VALUES (?,?,?)",
                arrayOf(record.id, record.etag, record.filename),
        )
    }
}
