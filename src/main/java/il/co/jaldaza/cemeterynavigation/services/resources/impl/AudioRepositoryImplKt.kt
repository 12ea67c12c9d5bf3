/*
 * Builds the audio repository by pairing the sync source with an SQL-backed DAO made from the
 * driver provider and a file generator over the given folder.
 */
package il.co.jaldaza.cemeterynavigation.services.resources.impl

import il.co.jaldaza.cemeterynavigation.services.resources.AudioRepository
import il.co.jaldaza.cemeterynavigation.services.sqlDriverProvider.DriverProvider
import il.co.jaldaza.kmp.files.KmpFolder

fun createAudioRepository(
    source: SyncCollectionSource,
    folder: KmpFolder,
    driverProvider: DriverProvider,
): AudioRepository =
    AudioRepositoryImpl(
        source = source,
        dao = SqlResourcesDao(driverProvider),
        files = SequenceFilesGenerator(folder),
)
