/*
 * Creates and lists KmpFile entries within a java.io.File directory.
 */
package il.co.jaldaza.kmp.files

import java.io.File

internal data class JvmFolder(
        val folder: File) : KmpFolder {

    override fun file(name: String): KmpFile = JvmFile(folder, name)

    /**
     * listFiles gives null for a missing or unreadable folder, which becomes an empty list;
     * subdirectories are skipped.
     */
    override fun files(): List<KmpFile> =
            folder.listFiles()?.mapNotNull { file ->
                if (file.isDirectory) null
                else JvmFile(folder, file.name, file)
            } ?: emptyList()
}
