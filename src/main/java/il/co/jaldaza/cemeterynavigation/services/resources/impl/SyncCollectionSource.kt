package il.co.jaldaza.cemeterynavigation.services.resources.impl

/**
 * Generates a collection that will be used as base for the resource repository
 */
interface SyncCollectionSource {
    /**
     * Maps each resource id to its value in the remote audio collection.
     */
    suspend fun getCollection(): Map<String, String>
    suspend fun getResource(url: String, etag: String): ByteArray
}
