/*
 * Creates numbered .tmp files in one folder and deletes each one when its Lifetime ends. On
 * construction it first deletes every .tmp file already in the folder.
 */
package il.co.jaldaza.cemeterynavigation.services.tempFiles

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.kmp.files.KmpFile
import il.co.jaldaza.kmp.files.KmpFolder
import il.co.jaldaza.kmp.reactive.Lifetime

class TempFilesService(private val folder: KmpFolder) {
    companion object : ServiceLocator.Key<TempFilesService>

    init {
        // Remove temp files left over from earlier runs
        folder.files().forEach {
            if (it.name.endsWith(".tmp")) {
                it.delete()
            }
        }
    }

    /**
     * The counter restarts at zero for each instance, so names repeat across runs.
     */
    private var counter = 0

    fun newFile(lifetime: Lifetime, prefix: String): KmpFile {
        // For example, the first call with prefix "photo" yields photo_1.tmp.
        counter++
        return folder.file("${prefix}_$counter.tmp").also { file ->
            lifetime.doOnLifetimeEnd {
                file.delete()
            }
        }
    }
}
