/*
 * Maps each folder key to a fixed subdirectory of the app's private storage.
 */
package il.co.jaldaza.cemeterynavigation.android

import android.content.Context
import il.co.jaldaza.cemeterynavigation.services.folder.FolderKey
import il.co.jaldaza.cemeterynavigation.services.folder.FolderService
import il.co.jaldaza.kmp.files.KmpFolder
import il.co.jaldaza.kmp.files.toKmpFolder
import java.io.File

class AndroidFolderService(
  private val context: Context
) : FolderService {
  override fun get(key: FolderKey): KmpFolder =
    when (key) {
      // Under noBackupFilesDir, so these audio files are left out of automatic backup.
      FolderKey.AudioCollection -> File(context.noBackupFilesDir, "audio_collection_files").toKmpFolder()
      // Under cacheDir, which the system may clear when storage runs low.
      FolderKey.SharedFiles -> File(context.cacheDir, "shared_files").toKmpFolder()
    }
}
