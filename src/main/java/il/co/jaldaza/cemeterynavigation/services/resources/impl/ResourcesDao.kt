package il.co.jaldaza.cemeterynavigation.services.resources.impl

import java.io.IOException

/**
 * Storage for resource rows and a single repository state value.
 */
internal interface ResourcesDao {
    fun getResources(): List<ResourceRecord>
    @Throws(IOException::class)
        /** Returns the filename of a resource [id] from this table */
    fun getResourceFilename(id: String): String?

    /** Gets the current state of this repository */
    fun getStateOrNull(): ResourcesState?

    /** Sets the current state of this repository */
    fun setState(state: ResourcesState)
    fun delete(id: String)
    fun update(record: ResourceRecord)
}
