/*
 * Keeps a local folder of audio resources in step with a remote collection of URLs and their
 * ETags. A retryable job compares the remote map with the database records, deletes removed
 * entries, downloads changed and new ones in parallel, then marks the store Completed. Requests
 * that come in while it works set a flag so the loop runs again, and lookups map a URL to its
 * stored file.
 */
package il.co.jaldaza.cemeterynavigation.services.resources.impl

import il.co.jaldaza.cemeterynavigation.appCoroutineScope
import il.co.jaldaza.cemeterynavigation.services.resources.AudioRepository
import il.co.jaldaza.kmp.files.KmpFile
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Refreshable
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.manualRetryable
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Success
import il.co.jaldaza.mobile.utils.fetch.Try
import java.io.IOException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

private typealias ResourceId = String
private typealias ResourceETag = String

internal class AudioRepositoryImpl(
    private val source: SyncCollectionSource,
    private val dao: ResourcesDao,
    private val files: SequenceFilesGenerator,
) : AudioRepository {

    //region Synchronization 🌐↔️💾

    private val syncOnEnd = MutableLiveData(false)

    /**
     * The flag is cleared before each pass and checked after it, so a synchronize call that sets
     * it during synchronizeActual causes another pass instead of being dropped.
     */
    private val synchronizationRetryable: Refreshable<Unit> = appCoroutineScope.manualRetryable {
        do {
            syncOnEnd.value = false
            synchronizeActual()
        } while (syncOnEnd.value)
    }
    /**
     * Reports lastTry while it is a Success, otherwise the retryable's own state.
     */
    override val synchronizationState: LiveData<Fetch<*>> =
        synchronizationRetryable.run {
            combine(state, lastTry) { state, lastTry ->
                when (lastTry) {
                    is Success -> lastTry
                    else -> state
                }
            }
        }

    /**
     * Example: remote {a→1, b→2} against records {b→1, c→3} gives add a, update b and delete c.
     */
    private suspend fun synchronizeActual() {
        val remoteIds = source.getCollection()

        val allResources = dao.getResources().associateBy(ResourceRecord::id)
        val addIds = remoteIds.keys - allResources.keys
        val updateIds = ArrayList<ResourceRecord>()
        val deleteIds = ArrayList<ResourceRecord>()
        allResources.forEach { (id, record) ->
            val newEtag = remoteIds[id]
            when {
                newEtag == null -> deleteIds.add(record)
                newEtag != record.etag -> updateIds.add(record)
                else -> Unit
            }
        }
        // Skips the work only when nothing changed and the state is already Completed, so a first
        // run over identical data still records Completed.
        if (dao.getStateOrNull() == ResourcesState.Completed
            && updateIds.isEmpty() && deleteIds.isEmpty() && addIds.isEmpty()
        ) {
            return
        }
        synchronizeActualActual(
            addIds = addIds, updateIds = updateIds, deleteIds = deleteIds,
            getNewETag = remoteIds::getValue,
        )
        // Reached only if every delete, update and add succeeded, so an exception leaves the state
        // unchanged for the next run.
        dao.setState(ResourcesState.Completed)
    }

    private suspend fun synchronizeActualActual(
        addIds: Set<ResourceId>,
        updateIds: List<ResourceRecord>,
        deleteIds: List<ResourceRecord>,
        getNewETag: (ResourceId) -> ResourceETag,
    ) {
        // Deletions run one at a time and finish before any download starts.
        deleteIds.forEach { record ->
            files[record.filename].delete()
            dao.delete(record.id)
        }
        // coroutineScope returns only after all downloads finish, and if one throws, the others
        // are cancelled and the error propagates.
        coroutineScope {
            (updateIds.map { record ->
                async {
                    val id = record.id
                    val etag = getNewETag(id)
                    val data = source.getResource(url = id, etag = etag)
                    files[record.filename].writeBytes(data)
                    /**
                     * Updated records keep their filename, and the file is overwritten in place.
                     */
                    dao.update(record.copy(etag = etag))
                }
            } + addIds.map { id ->
                val etag = getNewETag(id)
                async {
                    val data = source.getResource(url = id, etag = etag)
                    // Each new resource gets a fresh file from the generator, and that file's name
                    // is stored in its record.
                    val file = files.new()
                    file.writeBytes(data)
                    dao.update(ResourceRecord(id = id, etag = etag, filename = file.name))
                }
            }).awaitAll()
        }
    }

    //endregion

    //region Interface Implementation

    @Throws(IOException::class)
    override suspend fun getResourceOrNull(url: String): KmpFile? {
        val filename = dao.getResourceFilename(url.toString())
        return if (filename != null) files[filename] else null
    }

    override fun synchronize() {
        // A Try state lets refresh start a new run, while any other state only sets the flag that
        // makes the retryable loop run another pass.
        if (synchronizationRetryable.state.currentValue() is Try) {
            synchronizationRetryable.refresh()
        } else {
            syncOnEnd.value = true
        }
    }

    override suspend fun synchronizeAndWait() {
        synchronize()
        synchronizationRetryable.awaitValue()
    }

    //endregion

}
