/*
 * Names each app folder's directory, with a backup flag that neither entry sets, so both are
 * false.
 */
package il.co.jaldaza.cemeterynavigation.services.folder

enum class FolderKey(val folderName : String, val backup: Boolean = false) {
    AudioCollection("audio_collection_files"),
    SharedFiles("shared_files")
}
