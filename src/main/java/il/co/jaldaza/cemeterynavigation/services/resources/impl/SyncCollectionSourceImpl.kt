/*
 * Supplies the resource collection from the remote data source and downloads each resource body
 * with a GET request.
 */
package il.co.jaldaza.cemeterynavigation.services.resources.impl

import il.co.jaldaza.cemeterynavigation.services.datasource.RemoteDataSource
import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCaller
import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCallerCreator

internal class SyncCollectionSourceImpl(private val dataSource: RemoteDataSource, httpCreator: HttpCallerCreator) : SyncCollectionSource {

    /**
     * Created once per instance with a null argument to createCaller and reused for every
     * download.
     */
    private val httpCaller = httpCreator.createCaller(null)

    override suspend fun getResource(url: String, etag: String): ByteArray {
        return httpCaller.request(
                HttpCaller.RequestData(
                        method = "GET",
                        url = url,
                        emptyMap(),
                        null,
                )
        ).readBodyBytes()
    }

    override suspend fun getCollection(): Map<String, String> {
        val audioCollection = dataSource.getAudioCollection()
        // Converts each key to its string form and keeps the inner value of each entry, giving a
        // map from key string to that value.
        return audioCollection.resources.entries.associate { it.key.toString() to it.value.value }
    }
}
