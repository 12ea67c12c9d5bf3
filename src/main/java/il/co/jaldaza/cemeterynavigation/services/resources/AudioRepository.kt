package il.co.jaldaza.cemeterynavigation.services.resources

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.kmp.files.KmpFile
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.mobile.utils.fetch.Fetch
import java.io.IOException

interface AudioRepository {

    /**
     * Fetch<*> leaves the payload type open, so observers can read the synchronization status but
     * not a typed result.
     */
    val synchronizationState: LiveData<Fetch<*>>

    fun synchronize()

    /**
     * The default always throws, so callers need an implementation that overrides it.
     */
    suspend fun synchronizeAndWait() {
        throw UnsupportedOperationException("synchronizeAndWait() is not supported on $this.")
    }

    /**
     * @param url the id of the resource.
     *
     * @return the resource as a [KmpFile], or null if it is not available.
     */
    @Throws(IOException::class)
    suspend fun getResourceOrNull(url: String): KmpFile?

    companion object : ServiceLocator.Key<AudioRepository>
}
