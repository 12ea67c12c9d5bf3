/*
 * Platform-neutral file handle: existence check, whole-content byte read and write, deletion.
 */
package il.co.jaldaza.kmp.files

import java.io.IOException

interface KmpFile {
	fun exists(): Boolean

	val name: String

	fun writeBytes(bytes: ByteArray)

	@Throws(IOException::class)
	fun readBytes(): ByteArray

	fun delete()
}
