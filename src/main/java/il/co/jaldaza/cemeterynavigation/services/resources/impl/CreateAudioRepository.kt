/*
 * Builds the audio repository by wrapping the remote data source and the HTTP caller creator in a
 * sync collection source. It then passes that source, the audio collection folder and the driver
 * provider to the three-argument createAudioRepository overload and returns its result.
 */
package il.co.jaldaza.cemeterynavigation.services.resources.impl

import il.co.jaldaza.cemeterynavigation.services.datasource.RemoteDataSource
import il.co.jaldaza.cemeterynavigation.services.folder.FolderKey
import il.co.jaldaza.cemeterynavigation.services.folder.FolderService
import il.co.jaldaza.cemeterynavigation.services.resources.AudioRepository
import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCallerCreator
import il.co.jaldaza.cemeterynavigation.services.sqlDriverProvider.DriverProvider

internal fun createAudioRepository(folderService: FolderService, driverProvider: DriverProvider, dataSource: RemoteDataSource, httpCreator: HttpCallerCreator): AudioRepository {

    // Despite its name, httpCaller holds the sync collection source, not a raw HTTP caller.
    val httpCaller = SyncCollectionSourceImpl(dataSource, httpCreator)
    val collectionByteArrayByUrlProvider = createAudioRepository(
            httpCaller,
            folderService.get(FolderKey.AudioCollection),
            driverProvider
    )
    return collectionByteArrayByUrlProvider
}
