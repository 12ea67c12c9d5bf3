/*
 * Declares how to obtain a SQLDelight SqlDriver for a named database and schema, under a
 * service-locator key.
 */
package il.co.jaldaza.cemeterynavigation.services.sqlDriverProvider

import com.squareup.sqldelight.db.SqlDriver
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator

interface DriverProvider {
    companion object: ServiceLocator.Key<DriverProvider>

    fun createDriver(dbName: String, schema: SqlDriver.Schema): SqlDriver
}
