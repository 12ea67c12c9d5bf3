/*
 * Backs KmpFile with a java.io.File inside a given folder; writing first creates any missing
 * folders and the file itself.
 */
package il.co.jaldaza.kmp.files

import java.io.File
import java.io.IOException

internal data class JvmFile(
        val folder: File,
        override val name: String,
        val file: File = File(folder, name)) : KmpFile {

    override fun exists(): Boolean = file.exists()

    override fun writeBytes(bytes: ByteArray) {
        folder.mkdirs()
        file.createNewFile()
        file.writeBytes(bytes)
    }

    @Throws(IOException::class)
    override fun readBytes(): ByteArray = file.readBytes()

    override fun delete() {
        file.delete()
    }
}
