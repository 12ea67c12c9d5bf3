/*
 * Resolves a FolderKey to its KmpFolder, and the companion object is the key for looking up the
 * implementation through ServiceLocator.
 */
package il.co.jaldaza.cemeterynavigation.services.folder

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.kmp.files.KmpFolder

interface FolderService {
    operator fun get(key: FolderKey): KmpFolder

    companion object : ServiceLocator.Key<FolderService>
}
