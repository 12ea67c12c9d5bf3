/*
 * Converts between java.io.File and the KmpFile and KmpFolder types.
 */
package il.co.jaldaza.kmp.files

import java.io.File

fun File.toKmpFolder(): KmpFolder = JvmFolder(this)

fun File.toKmpFile(): KmpFile = JvmFile(parentFile, name, this)

fun KmpFile.toJvm(): File = (this as JvmFile).file
